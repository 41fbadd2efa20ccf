/*
 * Test support shared by the start, screen and VPN tests. idle advances the paused main looper's
 * simulated clock so that delayed posts run without real waiting. follow turns the next recorded
 * started-activity intent into a live, resumed activity. reset returns every static field of the
 * app, ad and VPN classes to its starting value. Statics outlive the per-test Application, so each
 * test class calls reset last in its @After, after anything that still needs that state.
 */
package com.pelteza.proxy.sper.vsrc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.ProcessLifecycleOwner;

import app.ads.AdAnalytics;
import app.ads.AdManager;
import app.ads.AdsApp;
import app.ads.BannerAdManager;
import app.ads.BannerManager;
import app.ads.InterstitialAdManager;
import app.ads.InterstitialManager;
import app.vpn.ipc.ProfileManager;
import app.vpn.ipc.client.core.status.VpnStatus;

import com.pelteza.proxy.sper.vplib.core.ConnectionStatus;
import com.pelteza.proxy.sper.vplib.core.OpenVPNStatusService;
import com.pelteza.proxy.sper.vplib.core.TrafficHistory;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Test helper: the device's part (building the activity a started intent names, running the main
 * looper) and the reset of the app's static state, so that the next test's MainApp starts afresh
 * as a new process would.
 */
public final class AppRun {
    private AppRun() {}

    public static void idle(long seconds) {
        // idleFor runs every main-looper task due within the given span of simulated time. idle(0)
        // runs only what is already due, such as Runnables posted during a click or lifecycle
        // call.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Builds, starts and resumes the activity named by the next started intent. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow() throws ClassNotFoundException {
        // This pops the intent from Robolectric's record. If nothing was started, or the intent
        // has no explicit component, the next line throws NullPointerException.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The class is loaded by the component's name, so the cast is unchecked. A caller that
        // assigns the result to the wrong activity type gets a ClassCastException at its own call
        // site.
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        // setup takes the activity through create, start, resume and visible. The same intent is
        // passed so that the activity sees its extras through getIntent.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        // Runs the work the activity posted during its lifecycle before the caller reads any
        // views.
        idle(0);
        return activity;
    }

    /** Call from @After. */
    public static void reset() {
        // ProcessLifecycleOwner is one object per process and survives the per-test Application.
        // The application, which the cast requires to be a LifecycleObserver, is taken off it so
        // that it stops getting the next test's process events.
        ProcessLifecycleOwner.get().getLifecycle().removeObserver((LifecycleObserver) RuntimeEnvironment.getApplication());
        AdsApp.initialized = false;
        AdsApp.debugBuild = false;
        AdsApp.fullScreenShowing = false;
        AdsApp.appOpenShowing = false;
        AdsApp.referrerReceived = false;
        AdsApp.disableAds = false;
        // Unlike the flags around it, organicInstall and referrerType start from non-default
        // values, true and -1.
        AdsApp.organicInstall = true;
        AdsApp.referrerType = -1;
        AdsApp.interstitialChance = 0;
        AdAnalytics.firebaseAnalytics = null;
        // Cached instances are dropped so that the next access builds them again. VpnTest relies
        // on this for ProfileManager, where a null instance makes getInstance reload from storage.
        AdManager.instance = null;
        InterstitialManager.instance = null;
        BannerManager.instance = null;
        BannerAdManager.instance = null;
        InterstitialAdManager.instance = null;
        MainApp.adShown = false;
        StartActivity.config = "";
        // These are the server values a test sees before anything sets them. AppStartTest expects
        // servers[0] to hold the loopback address only after the splash.
        StartActivity.servers = new String[]{""};
        StartActivity.port = "48701";
        StartActivity.country = "";
        StartActivity.firstResume = true;
        ProfileManager.instance = null;
        // VpnStatus keeps its listeners and callbacks in static collections. Without clearing
        // them, screens and recorders from an earlier test would still receive the next test's
        // state and byte-count updates.
        VpnStatus.listeners.clear();
        VpnStatus.callbacks.clear();
        // A fresh history keeps one test's traffic samples out of the next test's data.
        VpnStatus.history = new TrafficHistory();
        VpnStatus.lastState = "NOPROCESS";
        VpnStatus.lastLevel = ConnectionStatus.LEVEL_NOTCONNECTED;
        // Cleared so that the status relay starts without a status left over from an earlier test.
        OpenVPNStatusService.lastStatus = null;
    }
}

/*
 * Drives the ad layer through real screens under Robolectric. Results are checked through
 * analytics event messages read back from the log, the ad objects held by AdManager and flags in
 * AdsApp. Tests that need a loaded ad first mark the app as store-installed and set an ad unit,
 * then call idle so the pending load completes. tearDown resets shared state between tests.
 */
package app.ads;

import static com.pelteza.proxy.sper.vsrc.AppRun.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.pelteza.proxy.sper.vsrc.AppRun;
import com.pelteza.proxy.sper.vsrc.ListActivity;
import com.pelteza.proxy.sper.vsrc.OpResumeActivity;
import com.pelteza.proxy.sper.vsrc.R;
import com.pelteza.proxy.sper.vsrc.StartActivity;
import com.pelteza.proxy.sper.vsrc.SysActivity;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * The ads layer: MainApp's start, interstitials at placements, native ads in a screen's adbg,
 * the app-open flow on process ON_START, and the rules behind them. Events are read from the
 * FirebaseAnalytics stand-in's log lines.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // Needed because tests set static fields such as AdsApp.organicInstall, which otherwise
        // outlive the test.
        AppRun.reset();
    }

    /** The device's part: the Play Store installed this app (ShadowApplicationPackageManager keeps it). */
    @SuppressWarnings("deprecation")
    private void storeInstall() {
        // Without this the install counts as not from the store and canShowAds returns false, as
        // the click-limit test shows.
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.android.vending");
    }

    private static List<String> events() {
        // The message of each logged event, in order; tests compare these against expected event
        // strings.
        return ShadowLog.getLogsForTag(FirebaseAnalytics.TAG).stream().map(l -> l.msg).collect(Collectors.toList());
    }

    // MainApp's start inits the ads layer, asks for the install referrer, reports the device once.
    @Test
    public void mainAppStartInitsAdsAndReportsTheDeviceOnce() {
        // Robolectric starts the application before each test, so this state comes from MainApp's
        // start alone.
        assertTrue(AdsApp.initialized);
        assertNotNull(AdsApp.referrerClient);
        String report = "app_" + Build.MODEL + "_" + Build.VERSION.SDK_INT;
        assertEquals(1, events().stream().filter(report::equals).count());

        DeviceReporter.reportOnce();
        // The second call finds the saved flag and adds no event, so the count stays 1.
        assertEquals(1, events().stream().filter(report::equals).count());
    }

    // ListActivity's back press shows the loaded interstitial at "nodebk"; it reloads 1 s later.
    @Test
    public void interstitialShowsAtABackPressAndReloads() {
        storeInstall();
        AdsApp.setAdUnitId(3, "unit-3");
        AdManager ads = AdManager.getInstance();
        // Starts the load; idle(0) runs the pending work so the ad is present before the screen
        // opens.
        ads.isInterstitialReady();
        idle(0);
        assertNotNull(ads.interstitialAd);

        ListActivity list = Robolectric.buildActivity(ListActivity.class).setup().get();
        list.onBackPressed();

        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(list.isFinishing());
        // All three events carry the nodebk placement given by ListActivity's back press.
        assertTrue(events().containsAll(Arrays.asList(
                "ad_admintshowsuc_nodebk", "ad_admintclose_nodebk", "ad_admintshowmk_nodebk")));
        assertFalse(AdsApp.fullScreenShowing);
        // The shown ad is consumed; a new one appears only after one second of idle time.
        assertNull(ads.interstitialAd);
        idle(1);
        assertNotNull(ads.interstitialAd);
    }

    // a loaded native ad lands in StartActivity's adbg on first resume; the next one loads 1 s later.
    @Test
    public void nativeAdLandsInTheMainScreenOnFirstResume() {
        storeInstall();
        AdsApp.setAdUnitId(1, "unit-1");
        // Preloads so an ad is ready by the time StartActivity first resumes.
        BannerAdManager.getInstance().start();
        idle(0);

        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        FrameLayout adbg = start.findViewById(R.id.adbg);
        assertEquals(View.VISIBLE, adbg.getVisibility());
        assertEquals(1, adbg.getChildCount());
        // The headline text shows the view came from NativeAdViewFactory.
        assertEquals(NativeAd.HEADLINE, ((TextView) adbg.getChildAt(0)).getText().toString());
        assertTrue(events().contains("ad_admnashow_main"));
        assertNull(AdManager.getInstance().nativeAd);
        idle(1);
        assertNotNull(AdManager.getInstance().nativeAd);
    }

    // Process ON_START of a non-organic install with an app-open ad ready opens
    // OpResumeActivity, which shows the ad and closes when it is dismissed.
    @Test
    public void appOpenAdShowsOnForegroundAndItsScreenClosesOnDismiss() {
        storeInstall();
        AdsApp.setAdUnitId(0, "unit-0");
        // The same referrer the referrer test checks, giving a non-organic install that the
        // ON_START flow requires.
        AdsApp.parseReferrer("utm_source=adsplayload");
        InterstitialAdManager.getInstance().start();
        idle(0);
        // Registering the process lifecycle provider is what lets activity starts raise process
        // ON_START.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class,
                "com.pelteza.proxy.sper.vsrc.lifecycle-process");

        ActivityController<StartActivity> main = Robolectric.buildActivity(StartActivity.class).setup();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(OpResumeActivity.class.getName(), next.getComponent().getClassName());
        // Building from the started intent runs OpResumeActivity's onCreate, where the ad is shown
        // and then dismissed.
        ActivityController<OpResumeActivity> op = Robolectric.buildActivity(OpResumeActivity.class, next).setup();
        assertTrue(events().containsAll(Arrays.asList("ad_admopshowsuc_opresume", "ad_admopclose_opresume")));
        assertTrue(op.get().isFinishing());
        assertFalse(AdsApp.fullScreenShowing);
        assertFalse(AdsApp.appOpenShowing);
        idle(1);
        // A fresh app-open ad loads one second after the shown one is gone.
        assertNotNull(AdManager.getInstance().appOpenAd);

        // The user leaves the app: process ON_STOP, so a later test's activity brings a fresh ON_START.
        op.pause().stop().destroy();
        main.pause().stop().destroy();
        idle(1);
    }

    // With no app-open ad to show, OpResumeActivity (whose back press is disabled) still closes at
    // once.
    @Test
    public void appOpenScreenClosesWithoutAnAd() {
        // With nothing loaded, the screen gets message 1 at once and finishes.
        OpResumeActivity op = Robolectric.buildActivity(OpResumeActivity.class).setup().get();
        assertTrue(op.isFinishing());
        assertFalse(AdsApp.fullScreenShowing);
    }

    // canShowAds needs a store install (debug builds pass), keeps the daily click limit
    // (3 organic, 4 not) with clicks counted by countAdClick, resets it a day later, and refuses
    // organic installs with ads off.
    @Test
    public void canShowAdsAndCountAdClickKeepTheDailyLimit() {
        AdManager ads = AdManager.getInstance();
        // Fresh state: not store-installed and not a debug build, so no ads.
        assertFalse(ads.canShowAds());
        AdsApp.debugBuild = true;
        assertTrue(ads.canShowAds());
        AdsApp.debugBuild = false;

        storeInstall();
        assertTrue(ads.canShowAds());
        AdsApp.organicInstall = true;
        ads.countAdClick();
        ads.countAdClick();
        // Two organic clicks are still under the limit of 3; the third click reaches it.
        assertTrue(ads.canShowAds());
        ads.countAdClick();
        assertFalse(ads.canShowAds());
        AdsApp.organicInstall = false;
        // The same 3 clicks are under the non-organic limit of 4, so ads return until the fourth
        // click.
        assertTrue(ads.canShowAds());
        ads.countAdClick();
        assertFalse(ads.canShowAds());
        assertTrue(events().containsAll(Arrays.asList(
                "ad_admadclick_1", "ad_admadclick_2", "ad_admadclick_3", "ad_admadclick_4")));
        // Starting from 9, one more click still counts up to 10 and also logs ad_admadclick_max.
        AdPrefs.setAdClickCount(app, 9);
        ads.countAdClick();
        assertEquals(10, AdPrefs.getAdClickCount(app));
        assertTrue(events().contains("ad_admadclick_max"));

        // 24 hours of idle time, given in seconds, resets the count to 0 and ads return.
        idle(24 * 3600);
        assertTrue(ads.canShowAds());
        assertEquals(0, AdPrefs.getAdClickCount(app));

        AdsApp.organicInstall = true;
        AdsApp.disableAds = true;
        // An organic install with disableAds is refused even though the click count is 0.
        assertFalse(ads.canShowAds());
    }

    // maybeShowInterstitial never shows for organic installs or at interstitialChance 0, and
    // always shows at interstitialChance 100 for a non-organic install.
    @Test
    public void maybeShowInterstitialGates() {
        storeInstall();
        AdsApp.setAdUnitId(3, "unit-3");
        AdManager ads = AdManager.getInstance();
        ads.isInterstitialReady();
        idle(0);
        Activity screen = Robolectric.buildActivity(SysActivity.class).setup().get();

        // Organic install: chance 100 still shows nothing, and the ad stays loaded.
        AdsApp.organicInstall = true;
        AdsApp.interstitialChance = 100;
        AdsApp.maybeShowInterstitial(screen, "welbk");
        assertNotNull(ads.interstitialAd);

        AdsApp.organicInstall = false;
        AdsApp.interstitialChance = 0;
        // 500 tries at chance 0 and none shows, so 0 means never rather than rarely.
        for (int i = 0; i < 500; i++) {
            AdsApp.maybeShowInterstitial(screen, "welbk");
        }
        assertNotNull(ads.interstitialAd);

        AdsApp.interstitialChance = 100;
        AdsApp.maybeShowInterstitial(screen, "welbk");
        // Non-organic at 100 shows on the first try and consumes the ad.
        assertNull(ads.interstitialAd);
        assertTrue(events().contains("ad_admintshowsuc_welbk"));
    }

    // adsplayload -> type 1, non-organic; organic/google-play/chrome -> organic, saved;
    // other referrers -> type 0, non-organic; empty or null changes nothing.
    @Test
    public void referrerMarksTheInstall() {
        // Extra parameters after utm_source don't change the result.
        AdsApp.parseReferrer("utm_source=adsplayload&utm_medium=cpc");
        assertFalse(AdsApp.organicInstall);
        assertEquals(1, AdsApp.referrerType);
        assertTrue(AdsApp.referrerReceived);

        AdsApp.parseReferrer("utm_source=facebook");
        assertFalse(AdsApp.organicInstall);
        assertEquals(0, AdsApp.referrerType);
        // A non-organic referrer leaves the saved organic flag false.
        assertFalse(AdPrefs.isInstallOrganic(app));

        for (String ref : new String[] {"utm_medium=organic", "utm_source=google-play", "utm_source=com.android.chrome"}) {
            // Each case starts non-organic with the saved flag cleared, so an organic result comes
            // from ref alone.
            AdPrefs.setInstallOrganic(app, false);
            AdsApp.parseReferrer("utm_source=adsplayload");
            AdsApp.parseReferrer(ref);
            assertTrue(ref, AdsApp.organicInstall);
            assertEquals(ref, 0, AdsApp.referrerType);
            assertTrue(ref, AdPrefs.isInstallOrganic(app));
        }

        AdsApp.parseReferrer("");
        AdsApp.parseReferrer(null);
        // Empty and null leave the organic state from the last loop case in place.
        assertTrue(AdsApp.organicInstall);
        assertEquals(0, AdsApp.referrerType);
    }

    // Events go out as ad_/app_/err_ + tag (error text as itemval), and nothing before initAnalytics.
    @Test
    public void analyticsPrefixesEventsOnlyAfterInit() {
        // Null analytics means not yet initialized; all four loggers then drop their events.
        AdAnalytics.firebaseAnalytics = null;
        ShadowLog.clear();
        AdAnalytics.logAdEvent("t");
        AdAnalytics.logAppEvent("t");
        AdAnalytics.logAdError("t", "e");
        AdAnalytics.logAppError("t", "e");
        assertTrue(events().isEmpty());

        AdAnalytics.initAnalytics(app);
        AdAnalytics.logAdEvent("t");
        AdAnalytics.logAppEvent("t");
        AdAnalytics.logAdError("t", "e");
        AdAnalytics.logAppError("t", "e");
        AdAnalytics.logAdError("u", "");
        // Ad errors keep the ad_ prefix and app errors use err_; an empty error text leaves out
        // itemval.
        assertEquals(Arrays.asList("ad_t", "app_t", "ad_t itemval=e", "err_t itemval=e", "ad_u"), events());
    }
}

/*
 * Sets up the ad library when the process starts. Each time the whole app comes back to the
 * foreground, it may open OpResumeActivity to show an app-open ad. Ad unit ids are set only for
 * Play Store installs, and always before AdsApp.init; the lifecycle observer is registered last.
 */
package com.pelteza.proxy.sper.vsrc;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import app.ads.AdsApp;

import com.pelteza.proxy.sper.vplib.core.ICSOpenVPNApplication;

public class MainApp extends ICSOpenVPNApplication implements LifecycleObserver {
    public static boolean adShown = false;

    /**
     * Maps a two-letter code to a flag drawable; any code not among the six checked, such as "uk"
     * or "jp", falls back to the us flag.
     */
    public static Drawable getFlagDrawable(Context ctx, String country) {
        if (country.equals("us")) return ctx.getDrawable(R.drawable.us);
        if (country.equals("br")) return ctx.getDrawable(R.drawable.br);
        if (country.equals("ca")) return ctx.getDrawable(R.drawable.ca);
        if (country.equals("es")) return ctx.getDrawable(R.drawable.es);
        if (country.equals("fr")) return ctx.getDrawable(R.drawable.fr);
        if (country.equals("kr")) return ctx.getDrawable(R.drawable.kr);
        return ctx.getDrawable(R.drawable.us);
    }

    public boolean isInstalledFromPlayStore() {
        try {
            // A null installer name or any thrown error leads to false.
            String store = getPackageManager().getInstallerPackageName(getPackageName());
            if (store != null && store.equals("com.android.vending")) { return true; }
        } catch (Throwable th) {}
        return false;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (isInstalledFromPlayStore()) {
            AdsApp.setAdUnitId(3, "<ADMOB_AD_UNIT_ID_3>");
            AdsApp.setAdUnitId(1, "<ADMOB_AD_UNIT_ID_1>");
            AdsApp.setAdUnitId(0, "<ADMOB_AD_UNIT_ID_0>");
            AdsApp.setAdUnitId(2, "<ADMOB_AD_UNIT_ID_2>");
        }
        // 不管是否安装自 vending, 都使用
        AdsApp.init(this);

        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }
    
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        // Runs on the process-wide ON_START event. The app-open screen opens only for non-organic
        // installs or debug builds, and only when no ad has been shown, a splash ad is ready and
        // no app-open ad is already up.
        if ((!AdsApp.organicInstall || AdsApp.isDebugBuild()) && !adShown && AdsApp.isSplashReady() && !AdsApp.appOpenShowing) {
            Intent intent = new Intent(this, OpResumeActivity.class);
            // NEW_TASK is needed because the activity is started from the Application context
            // rather than from an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }
}

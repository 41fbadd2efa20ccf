// Stand-in for the Google Mobile Ads SDK's AppOpenAd: the ad service is not rebuilt; a load
// answers on the main thread with a fresh ad, and show reports shown, then dismissed (the user
// closes it at once).
package com.google.android.gms.ads.appopen;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

public class AppOpenAd {
    public static final int APP_OPEN_AD_ORIENTATION_PORTRAIT = 1;

    private FullScreenContentCallback callback;

    /**
     * Only the callback is used and the load always succeeds; the SDK fetches over the network and
     * may call onAdFailedToLoad.
     */
    public static void load(Context context, String adUnitId, AdRequest adRequest, int orientation, final AppOpenAdLoadCallback loadCallback){
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loadCallback.onAdLoaded(new AppOpenAd());
            }
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback){
        this.callback = callback;
    }

    /**
     * Both callbacks run before show returns.
     */
    public void show(Activity activity){
        callback.onAdShowedFullScreenContent();
        callback.onAdDismissedFullScreenContent();
    }

    public static class AppOpenAdLoadCallback {
        public void onAdLoaded(AppOpenAd appOpenAd){}

        public void onAdFailedToLoad(LoadAdError loadAdError){}
    }
}

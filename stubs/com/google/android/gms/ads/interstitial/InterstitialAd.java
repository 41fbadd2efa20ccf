// Stand-in for the Google Mobile Ads SDK's InterstitialAd: the ad service is not rebuilt; a load
// answers on the main thread with a fresh ad, and show reports shown, then dismissed (the user
// closes it at once).
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;

public class InterstitialAd {
    private FullScreenContentCallback callback;

    /**
     * Only the callback is used and loading always succeeds; the SDK may report onAdFailedToLoad.
     */
    public static void load(Context context, String adUnitId, AdRequest adRequest, final InterstitialAdLoadCallback loadCallback){
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loadCallback.onAdLoaded(new InterstitialAd());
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
}

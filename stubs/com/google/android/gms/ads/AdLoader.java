// Stand-in for the Google Mobile Ads SDK's AdLoader: the ad service is not rebuilt; a load hands
// a fresh native ad to the listener on the main thread.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.nativead.NativeAd;

public class AdLoader {
    private final NativeAd.OnNativeAdLoadedListener listener;

    private AdLoader(NativeAd.OnNativeAdLoadedListener listener){
        this.listener = listener;
    }

    /**
     * Posts onNativeAdLoaded to the main looper. No AdListener method is ever called.
     */
    public void loadAd(AdRequest adRequest){
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onNativeAdLoaded(new NativeAd());
            }
        });
    }

    public static class Builder {
        private NativeAd.OnNativeAdLoadedListener listener;

        /**
         * Context and ad unit id are ignored; the SDK uses both to fetch ads.
         */
        public Builder(Context context, String adUnitId){
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener){
            this.listener = listener;
            return this;
        }

        // Nothing here clicks, opens or fails, so the AdListener is not kept.
        public Builder withAdListener(AdListener adListener){
            return this;
        }

        public AdLoader build(){
            return new AdLoader(listener);
        }
    }
}

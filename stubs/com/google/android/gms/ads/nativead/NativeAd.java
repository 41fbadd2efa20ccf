// Stand-in for the Google Mobile Ads SDK's NativeAd: the ad service is not rebuilt; a native ad
// is only a headline to show.
package com.google.android.gms.ads.nativead;

public class NativeAd {
    public static final String HEADLINE = "Sample ad";

    public String getHeadline(){
        // Fixed text; SDK headlines come from served ads.
        return HEADLINE;
    }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }
}

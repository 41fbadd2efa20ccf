// Stand-in for the Google Mobile Ads SDK's AdListener: the ad service is not rebuilt; every method
// is a no-op for callers to override.
package com.google.android.gms.ads;

/**
 * Has no onAdLoaded, unlike the SDK's AdListener.
 */
public class AdListener {
    public void onAdClicked(){}

    public void onAdClosed(){}

    public void onAdFailedToLoad(LoadAdError loadAdError){}

    public void onAdImpression(){}

    public void onAdOpened(){}
}

// Stand-in for the Google Mobile Ads SDK's InterstitialAdLoadCallback: the ad service is not
// rebuilt; both methods are no-ops for callers to override.
package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.LoadAdError;

public class InterstitialAdLoadCallback {
    public void onAdLoaded(InterstitialAd interstitialAd){}

    public void onAdFailedToLoad(LoadAdError loadAdError){}
}

// Stand-in for the Google Mobile Ads SDK's FullScreenContentCallback: the ad service is not
// rebuilt; every method is a no-op for callers to override.
package com.google.android.gms.ads;

/**
 * Lacks the SDK's onAdImpression, so no impression is reported.
 */
public class FullScreenContentCallback {
    public void onAdClicked(){}

    public void onAdDismissedFullScreenContent(){}

    public void onAdFailedToShowFullScreenContent(AdError adError){}

    public void onAdShowedFullScreenContent(){}
}

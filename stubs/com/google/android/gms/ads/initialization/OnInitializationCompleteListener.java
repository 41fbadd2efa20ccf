// Stand-in for the Google Mobile Ads SDK's OnInitializationCompleteListener: the ad service is not
// rebuilt.
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus status);
}

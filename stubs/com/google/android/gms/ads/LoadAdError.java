// Stand-in for the Google Mobile Ads SDK's LoadAdError: the ad service is not rebuilt; loads here
// never fail, so nothing creates one.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(String message){
        super(message);
    }
}

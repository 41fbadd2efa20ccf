// Stand-in for the Google Mobile Ads SDK's InitializationStatus: the ad service is not rebuilt;
// the status carries nothing.
package com.google.android.gms.ads.initialization;

/**
 * Lacks the SDK's adapter status map.
 */
public class InitializationStatus {
}

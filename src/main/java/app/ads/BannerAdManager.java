/*
 * Connects screens to the shared AdManager for native ads. It keeps the latest placement in a
 * public field for AdManager to read, and passes a fixed text size down to the ad view.
 * getInstance creates the one instance lazily.
 */
package app.ads;

import android.app.Activity;
import android.widget.FrameLayout;

/**
 * Places native ads. AdManager logs native ad events under the last placementId passed to
 * showBanner.
 */
public class BannerAdManager {
    public static BannerAdManager instance;
    public String placementId = "";

    // The size handed to NativeAdViewFactory: the headline's text size in sp.
    private static final int BANNER_SIZE = 16;

    /**
     * synchronized, so two threads can't each create an instance and end up with separate
     * placementId values.
     */
    public static synchronized BannerAdManager getInstance(){
        if(instance == null){
            instance = new BannerAdManager();
        }
        return instance;
    }

    /**
     * Starts a native ad load when none is ready.
     */
    public void start(){
        // The boolean is dropped; the call is made only for its effect.
        AdManager.getInstance().isNativeReady();
    }

    /**
     * Shows the ready native ad in frame. When none is ready the frame is left as it is and a load
     * is started, so a later call can show it.
     */
    public void showBanner(String placement, Activity activity, FrameLayout frame){
        // Set before the ready check, so the placement is recorded even when nothing is shown.
        placementId = placement;

        if(AdManager.getInstance().isNativeReady()){
            AdManager.getInstance().showNativeAd(BANNER_SIZE, activity, frame);
        }
    }
}

/*
 * Singleton front for interstitials: onAppResumed preloads through AdManager, and showInterstitial
 * shows the cached ad or logs that none was ready. When no ad is ready, the readiness check has
 * already started a new load.
 */
package app.ads;

import android.app.Activity;

public class InterstitialManager {
    public static InterstitialManager instance;
    public String placement = "";
    public boolean initialized = false;

    public static synchronized InterstitialManager getInstance(){
        if(instance == null){
            instance = new InterstitialManager();
        }
        return instance;
    }

    public void onAppResumed(){
        if(!initialized) initialized = true;
        loadInterstitial();
    }

    public final void loadInterstitial(){
        AdManager.getInstance().loadInterstitial();
    }

    public void showInterstitial(final Activity activity, final String placement){
        // The placement is stored before showing, because AdManager's interstitial callbacks read
        // it to suffix their event names.
        this.placement = placement;

        if(AdManager.getInstance().isInterstitialReady()) {
            AdManager.getInstance().showInterstitial(activity);
        }else{
            AdAnalytics.logAdEvent("nointad");
            AdAnalytics.logAdEvent("nointad"+placement);
        }
    }
}

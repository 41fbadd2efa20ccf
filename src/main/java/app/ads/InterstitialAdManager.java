/*
 * Fronts AdManager's app open ad for one screen. showInterstitial keeps a placement and a
 * Handler.Callback in shared fields, then either shows the ad or signals the callback at once. The
 * callback field stays set after the ad is shown, so dispatchCallback can later reach the screen
 * with no arguments. It therefore has to follow showInterstitial, or it reaches whichever callback
 * was kept last.
 */
package app.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Shows app open ads for OpResumeActivity. AdManager logs app open events under placementId and
 * calls dispatchCallback when the ad is gone.
 */
public class InterstitialAdManager {
    public static InterstitialAdManager instance;
    public String placementId = "";
    public Handler.Callback callback = null;

    public static synchronized InterstitialAdManager getInstance(){
        if(instance == null){
            instance = new InterstitialAdManager();
        }
        return instance;
    }

    /**
     * Starts an app open ad load when none is ready.
     */
    public void start(){
        AdManager.getInstance().isAppOpenReady();
    }

    /**
     * Same as AdManager.isAppOpenReady: false starts a load.
     */
    public boolean isReady(){
        return AdManager.getInstance().isAppOpenReady();
    }

    /**
     * Keeps placement and callback, then shows the ready app open ad. Without one the callback
     * gets message 1 at once.
     */
    public void showInterstitial(Activity activity, String placement, Handler.Callback callback){
        placementId = placement;
        // Kept in a field rather than only used here, because dispatchCallback runs later with no
        // arguments.
        this.callback = callback;

        if(isReady()){
            AdManager.getInstance().showAppOpenAd(activity);
        }else{
            // No ad: the screen still gets its signal, so it doesn't wait for a dismissal that
            // never comes.
            dispatchCallback();
        }
    }

    /**
     * Sends message 1 to the kept callback through the main looper, so it runs after the current
     * main thread work (for OpResumeActivity, after onCreate).
     */
    public void dispatchCallback(){
        // A new Handler is made for each call; the message's what is 1 and it carries no object.
        new Handler(Looper.getMainLooper(), callback).obtainMessage(1).sendToTarget();
    }
}

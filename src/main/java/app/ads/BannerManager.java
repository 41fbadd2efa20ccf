/*
 * Singleton that records the last banner placement and forwards banner requests to
 * AdManager.showBanner. markLoaded sets a one-way loaded flag, and AdsApp calls it six seconds
 * after an activity starts.
 */
package app.ads;

import android.widget.FrameLayout;

public class BannerManager {
    public static BannerManager instance;
    public String placement = "";

    public boolean loaded = false;

    public static synchronized BannerManager getInstance(){
        if(instance == null){
            instance = new BannerManager();
        }
        return instance;
    }

    public void markLoaded(){
        if(!loaded) loaded = true;
    }

    public void showBanner(String placement, FrameLayout frame){
        this.placement = placement;
        AdManager.getInstance().showBanner(frame);
    }
}

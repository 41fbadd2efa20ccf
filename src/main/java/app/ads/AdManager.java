/*
 * Loads, caches and shows interstitial, native and app open ads, logging each step and outcome
 * through AdAnalytics. A load method starts an asynchronous request, and its callback stores the
 * ad in a field. The is…Ready methods return true only for a cached ad, and otherwise start a
 * load. The show methods take the cached ad, clear the field and schedule a reload one second
 * later on the main looper. canShowAds gates every load and show, using the installer check, the
 * organic and disableAds flags in AdsApp and a daily click cap kept in AdPrefs. Clicks reported by
 * any ad type feed that cap through countAdClick.
 */
package app.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.NativeAd;

public class AdManager {
    public static AdManager instance;
    public boolean initialized = false;
    public Activity activity = null;
    public String appOpenUnitId = "";
    public String interstitialUnitId = "";
    public String nativeUnitId = "";
    /**
     * Each cached ad is set by its load callback and cleared when shown, so at most one of each
     * type is held, and a later successful load replaces the one held.
     */
    public InterstitialAd interstitialAd = null;
    public NativeAd nativeAd = null;
    public AppOpenAd appOpenAd = null;


    public String bannerUnitId = "";

    public static synchronized AdManager getInstance(){
        if(instance == null){
            instance = new AdManager();
        }
        return instance;
    }

    /**
     * The interstitial reaches the field only in onAdLoaded, after this method has returned, so
     * callers learn of it later through isInterstitialReady. An empty unit id neither requests nor
     * logs anything.
     */
    public void loadInterstitial(){
        if(!canShowAds()) return;

        String adUnit = interstitialUnitId;
        if(adUnit.length() > 0){
            AdRequest adRequest = new AdRequest.Builder().build();

            InterstitialAd.load(AdsApp.getContext(), adUnit, adRequest, new InterstitialAdLoadCallback() {
                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    super.onAdFailedToLoad(loadAdError);
                    AdAnalytics.logAdError("admintloadfail",loadAdError.toString());
                }

                @Override
                public void onAdLoaded(InterstitialAd interstitAd) {
                    super.onAdLoaded(interstitAd);
                    AdAnalytics.logAdEvent("admintloadsuc");
                    AdManager.this.interstitialAd = interstitAd;
                }
            });

            AdAnalytics.logAdEvent("admintloadinit");
        }
    }

    /**
     * The first listener stores the loaded native ad. The AdListener logs each event twice, once
     * plain and once suffixed with BannerAdManager's placementId, and clicks also count toward the
     * daily cap.
     */
    public void loadNativeAd(){
        if(!canShowAds()) return;

        String adUnit = nativeUnitId;
        if(adUnit.length() > 0){
            AdLoader adLoader = new AdLoader.Builder(AdsApp.getContext(), adUnit)
                    .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                        @Override
                        public void onNativeAdLoaded(NativeAd nativeAdRes) {

                            AdAnalytics.logAdEvent("admnaloadsuc");
                            AdManager.this.nativeAd = nativeAdRes;

                        }
                    })
                    .withAdListener(new AdListener() {
                        @Override
                        public void onAdClicked() {
                            super.onAdClicked();
                            AdAnalytics.logAdEvent("admnaclick");
                            AdAnalytics.logAdEvent("admnaclick_"+ BannerAdManager.getInstance().placementId);
                            countAdClick();
                        }

                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            AdAnalytics.logAdEvent("admnaclose");
                            AdAnalytics.logAdEvent("admnaclose_"+ BannerAdManager.getInstance().placementId);
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            super.onAdFailedToLoad(loadAdError);
                            AdAnalytics.logAdError("admnaloadfail",loadAdError.toString());
                        }

                        @Override
                        public void onAdImpression() {
                            super.onAdImpression();
                            AdAnalytics.logAdEvent("admnaimpress");
                            AdAnalytics.logAdEvent("admnaimpress_"+ BannerAdManager.getInstance().placementId);
                        }

                        @Override
                        public void onAdOpened() {
                            super.onAdOpened();
                            AdAnalytics.logAdEvent("admnaopen");
                            AdAnalytics.logAdEvent("admnaopen_"+ BannerAdManager.getInstance().placementId);
                        }
                    })
                    .build();

            AdRequest adRequest = new AdRequest.Builder().build();

            adLoader.loadAd(adRequest);
            AdAnalytics.logAdEvent("admnaloadinit");
        }
    }

    /**
     * Follows the same load pattern as the interstitial, requesting the app open ad in portrait
     * orientation.
     */
    public void loadAppOpenAd(){
        if(!canShowAds()) return;

        String adUnit = appOpenUnitId;

        if(adUnit.length() > 0){
            AdRequest adRequest = new AdRequest.Builder().build();

            AppOpenAd.load(AdsApp.getContext(), adUnit, adRequest, AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, new AppOpenAd.AppOpenAdLoadCallback() {
                @Override
                public void onAdLoaded(AppOpenAd appOpenAd) {
                    super.onAdLoaded(appOpenAd);
                    AdAnalytics.logAdEvent("admoploadsuc");
                    AdManager.this.appOpenAd = appOpenAd;
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    super.onAdFailedToLoad(loadAdError);
                    AdAnalytics.logAdError("admoploadfail",loadAdError.toString());
                }
            });

            AdAnalytics.logAdEvent("admoploadinit");
        }
    }

    /**
     * Only the first call initializes the Mobile Ads SDK, and later calls log adminit_re. An
     * install not from the Play Store marks itself initialized and returns before the SDK starts,
     * so every later call takes that same early return.
     */
    public void initAds(){
        if(!AdsApp.isInstalledFromPlayStore(AdsApp.getContext())){ initialized = true; return; }

        if(!initialized) {
            initialized = true;
            // organic installs with ads disabled skip initialization, except in debug builds
            if(!(AdsApp.organicInstall && AdsApp.disableAds && !AdsApp.isDebugBuild())){
                AdAnalytics.logAdEvent("adminit");
                MobileAds.initialize(AdsApp.getContext(), new OnInitializationCompleteListener() {
                    @Override
                    public void onInitializationComplete(InitializationStatus status) {
                        AdAnalytics.logAdEvent("adminitend");
                    }
                });
            }
        }else{
            AdAnalytics.logAdEvent("adminit_re");
        }
    }

    /**
     * Debug builds always pass, and an install not from the Play Store always fails. Otherwise the
     * daily click cap is 3 for organic installs and 4 for others. For example, a non-organic
     * install with 4 stored clicks today gets false, and with 3 clicks gets true. Organic installs
     * with disableAds set fail in every case.
     */
    public boolean canShowAds(){
        if(AdsApp.isDebugBuild()) return true;

        if(!AdsApp.isInstalledFromPlayStore(AdsApp.getContext())) return false;

        boolean status = true;

        // checkDayReset returns true on the first call of a new day after zeroing the count, so
        // the cap check is skipped on that call.
        if(!AdPrefs.checkDayReset(AdsApp.getContext())){
            int adClickLimit = 3;
            if(AdsApp.organicInstall){
                adClickLimit = 3;
            }else{
                adClickLimit = 4;
            }
            if(AdPrefs.getAdClickCount(AdsApp.getContext()) >= adClickLimit){
                status = false;
            }
        }

        if(AdsApp.organicInstall && AdsApp.disableAds) status = false;

        return status;
    }

    /**
     * A first call returns false even if the load it starts succeeds later. Only a call made after
     * onAdLoaded has stored the ad returns true.
     */
    public boolean isInterstitialReady(){
        if(interstitialAd != null){
            return true;
        }else{
            loadInterstitial();
        }

        return false;
    }

    /**
     * Works the same way as isInterstitialReady, for the native ad.
     */
    public boolean isNativeReady(){
        if(nativeAd != null){
            return true;
        }else{
            loadNativeAd();
        }

        return false;
    }

    /**
     * Works the same way as isInterstitialReady, for the app open ad.
     */
    public boolean isAppOpenReady(){
        if(appOpenAd != null){
            return true;
        }else{
            loadAppOpenAd();
        }

        return false;
    }

    public void onActivityPaused(final Activity activity){

    }

    public void setActivity(Activity activity){
        this.activity = activity;
    }

    /**
     * Adds one click to the stored daily count and logs it as admadclick_N for counts 1 to 9, and
     * admadclick_max from 10 on. For example, 2 stored clicks give count 3 and the tag
     * admadclick_3. The count changes only when checkDayReset finds the same day as before.
     */
    public void countAdClick(){
        if(!AdPrefs.checkDayReset(AdsApp.getContext())) {
            int adClickCount = 1 + AdPrefs.getAdClickCount(AdsApp.getContext());
            String eTag = "admadclick_";

            if (adClickCount < 10) {
                eTag += adClickCount;
            } else {
                eTag += "max";
            }

            AdAnalytics.logAdEvent(eTag);
            AdPrefs.setAdClickCount(AdsApp.getContext(), adClickCount);
        }
    }

    public void showBanner(final FrameLayout form){

    }

    /**
     * The callbacks keep AdsApp.fullScreenShowing true while the ad is on screen and log events
     * suffixed with InterstitialManager's placement. The cached ad is then shown and cleared, so
     * it is shown only once.
     */
    public void showInterstitial(final Activity activity){
        if(!canShowAds()){ return; }

        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback(){

            @Override
            public void onAdClicked() {
                countAdClick();
                AdAnalytics.logAdEvent("admintclick");
                AdAnalytics.logAdEvent("admintclick_"+InterstitialManager.getInstance().placement);
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                AdsApp.fullScreenShowing = false;
                AdAnalytics.logAdEvent("admintclose");
                AdAnalytics.logAdEvent("admintclose_"+InterstitialManager.getInstance().placement);
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                AdsApp.fullScreenShowing = false;
                AdAnalytics.logAdError("admintshowfail",adError.toString());
                AdAnalytics.logAdEvent("admintshowfail_"+InterstitialManager.getInstance().placement);
            }

            @Override
            public void onAdShowedFullScreenContent() {
                AdsApp.fullScreenShowing = true;
                AdAnalytics.logAdEvent("admintshowsuc");
                AdAnalytics.logAdEvent("admintshowsuc_"+InterstitialManager.getInstance().placement);
            }
        });

        // Debug builds show and clear the ad, but return without the showmk events and without the
        // scheduled reload.
        if(AdsApp.isDebugBuild()) {
            try {
                interstitialAd.show(activity);
                interstitialAd = null;
            } catch (Throwable th) {
            }

            return;
        }

        // Errors from show are swallowed, so the reload below is still scheduled.
        try{
            interstitialAd.show(activity);
            interstitialAd = null;
            AdAnalytics.logAdEvent("admintshowmk");
            AdAnalytics.logAdEvent("admintshowmk_"+InterstitialManager.getInstance().placement);
        }catch (Throwable th){}

        // One second later a new interstitial load starts on the main thread to refill the cache.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                try{
                    loadInterstitial();
                }catch (Throwable th){}
            }
        }, 1000);
    }

    /**
     * The cached native ad is taken and the field cleared before the view is built, so one ad is
     * not placed twice. The frame is emptied, made visible and given only the new view.
     */
    public void showNativeAd(int size, final Activity act, final FrameLayout frameLayout){
        if(!canShowAds()) return;

        NativeAd nAd = nativeAd;

        nativeAd = null;

        View nativeAdView = NativeAdViewFactory.createAdView(size, act, nAd);
        frameLayout.setVisibility(View.VISIBLE);
        frameLayout.removeAllViews();
        frameLayout.addView(nativeAdView);

        AdAnalytics.logAdEvent("admnashow");
        AdAnalytics.logAdEvent("admnashow_"+BannerAdManager.getInstance().placementId);

        // The native cache is refilled one second after the show.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                try{
                    loadNativeAd();
                }catch (Throwable th){}
            }
        }, 1000);
    }

    /**
     * When ads are not allowed, InterstitialAdManager's callback is dispatched at once, so its
     * caller does not wait. Otherwise the callback is dispatched when the ad is dismissed or fails
     * to show, but not when it appears. AdsApp.appOpenShowing tracks whether the ad is on screen,
     * and events carry InterstitialAdManager's placementId.
     */
    public void showAppOpenAd(final Activity activity) {
        if(!canShowAds()){
            InterstitialAdManager.getInstance().dispatchCallback();
            return;
        }

        FullScreenContentCallback fullScreenContentCallback =
                new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        super.onAdDismissedFullScreenContent();
                        AdsApp.appOpenShowing = false;
                        AdAnalytics.logAdEvent("admopclose");
                        AdAnalytics.logAdEvent("admopclose_"+InterstitialAdManager.getInstance().placementId);
                        InterstitialAdManager.getInstance().dispatchCallback();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        super.onAdFailedToShowFullScreenContent(adError);
                        AdsApp.appOpenShowing = false;
                        AdAnalytics.logAdError("admopshowfail",adError.toString());
                        AdAnalytics.logAdEvent("admopshowfail_"+InterstitialAdManager.getInstance().placementId);
                        InterstitialAdManager.getInstance().dispatchCallback();
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        super.onAdShowedFullScreenContent();
                        AdsApp.appOpenShowing = true;
                        AdAnalytics.logAdEvent("admopshowsuc");
                        AdAnalytics.logAdEvent("admopshowsuc_"+InterstitialAdManager.getInstance().placementId);
                    }

                    @Override
                    public void onAdClicked() {
                        super.onAdClicked();
                        countAdClick();
                        AdAnalytics.logAdEvent("admopclick");
                        AdAnalytics.logAdEvent("admopclick_"+InterstitialAdManager.getInstance().placementId);
                    }
                };

        appOpenAd.setFullScreenContentCallback(fullScreenContentCallback);

        // The ad is cleared right after show so it is used only once, and a refill is scheduled
        // one second later.
        appOpenAd.show(activity);
        appOpenAd = null;

        AdAnalytics.logAdEvent("admopshow");
        AdAnalytics.logAdEvent("admopshow_"+InterstitialAdManager.getInstance().placementId);

        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                try{
                    loadAppOpenAd();
                }catch (Throwable th){}
            }
        }, 1000);
    }

}

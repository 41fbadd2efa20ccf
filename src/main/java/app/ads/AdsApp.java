/*
 * Holds the process-wide ad state and connects the other classes. init stores the context, sets up
 * prefs and analytics once, restores the organic flag and referrer type, asks the install referrer
 * service when no type is stored, and initializes ads. onActivityStarted records the activity and
 * schedules preloads and manager starts on the main looper. The show helpers run showing on the
 * main thread, posting there when called from another thread. parseReferrer decides whether the
 * install counts as organic, which gates interstitials here and ad serving in AdManager.
 */
package app.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;

public class AdsApp {
    public static Context appContext;
    public static boolean debugBuild;
    /**
     * fullScreenShowing and appOpenShowing are set by AdManager's full-screen callbacks.
     */
    public static boolean fullScreenShowing;
    public static boolean initialized;
    public static boolean referrerReceived;
    public static boolean appOpenShowing;

    public static int installAttempts;
    public static int interstitialChance;
    public static boolean disableAds;
    /**
     * Starts true, but init replaces it with the stored flag.
     */
    public static boolean organicInstall = true;
    /**
     * -1 means no referrer type is known yet, and parseReferrer sets it to 0 or 1.
     */
    public static int referrerType = -1;

    public static InstallReferrerClient referrerClient;

    /**
     * The connection is ended once setup has finished, whatever its answer. Errors and
     * disconnects are ignored.
     */
    public static InstallReferrerStateListener referrerListener = new InstallReferrerStateListener() {
        @Override
        public void onInstallReferrerSetupFinished(int responseCode) {
            if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK) {
                try {
                    ReferrerDetails referrerDetails = referrerClient.getInstallReferrer();
                    if (referrerDetails != null) {
                        String referrerUrl = referrerDetails.getInstallReferrer();
                        handleReferrer(referrerUrl);
                    }
                } catch (Throwable th) {

                }
            }
            referrerClient.endConnection();
        }

        @Override
        public void onInstallReferrerServiceDisconnected() {

        }
    };

    public static void handleReferrer(String ref){
        parseReferrer(ref);
    }

    /**
     * Posts three steps to the main looper: an interstitial preload through InterstitialManager at
     * once, BannerAdManager.start after 3 seconds, then InterstitialAdManager.start and the banner
     * loaded flag after 6 seconds. Each activity start schedules all three again.
     */
    public static void startAdsDelayed(){
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                InterstitialManager.getInstance().onAppResumed();

                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        BannerAdManager.getInstance().start();
                    }
                },3000);

                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        InterstitialAdManager.getInstance().start();
                        BannerManager.getInstance().markLoaded();
                    }
                },6000);
            }
        });
    }

    public static Context getContext(){
        return appContext;
    }

    /**
     * Debug builds count as Play Store installs. Otherwise the installer package must be
     * com.android.vending, the Play Store, and a missing installer or an exception gives false.
     */
    public static boolean isInstalledFromPlayStore(final Context context){

        if(debugBuild) return true;
        try {
            String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
            return installer != null && installer.equals("com.android.vending");
        } catch (Throwable th) {

        }
        return false;
    }

    /**
     * The referrer arrives later in referrerListener. A failure to build or connect is swallowed
     * and leaves referrerType at -1, so a later process start tries again.
     */
    public static void connectReferrerClient(){
        try{
            referrerClient = InstallReferrerClient.newBuilder(getContext()).build();
            referrerClient.startConnection(referrerListener);
        }catch (Throwable th){
        }
    }

    public static boolean isDebugBuild(){
        return debugBuild;
    }

    /**
     * appContext is replaced on every call, but the setup runs only once per process. initPrefs
     * must come before the reads of the organic flag and the referrer type.
     */
    public static void init(Context ctx){
        appContext = ctx;

        try {
            if (!initialized) {
                AdPrefs.initPrefs(ctx);
                AdAnalytics.initAnalytics(ctx);
                initialized = true;
                // The stored flag defaults to false, so until parseReferrer saves true the install
                // is treated as non-organic after init.
                organicInstall = AdPrefs.isInstallOrganic(appContext);
                referrerType = AdPrefs.getReferrerType(appContext);

                if(referrerType < 0){
                    connectReferrerClient();
                }else{
                    referrerReceived = true;
                }

                // initAds has its own try, so a failure there still lets DeviceReporter.reportOnce
                // run.
                try {
                    AdManager.getInstance().initAds();
                } catch (Throwable th) { }

                DeviceReporter.reportOnce();
            }
        }catch (Throwable th){
        }
    }

    public static boolean isSplashReady(){
        return InterstitialAdManager.getInstance().isReady();
    }

    public static boolean isMainThread(){
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static void onActivityPaused(final Activity activity){
        AdManager.getInstance().onActivityPaused(activity);
    }

    public static void onActivityStarted(final Activity activity){
        AdManager.getInstance().setActivity(activity);
        startAdsDelayed();
    }

    // ad type codes: 0 app open, 1 native, 2 banner, 3 interstitial
    public static void setAdUnitId(int adType, final String adUnit){
        // Any other adType value is ignored.
        if(adType == 3){
            AdManager.getInstance().interstitialUnitId = adUnit;
        }else if(adType == 0){
            AdManager.getInstance().appOpenUnitId = adUnit;
        }else if(adType == 2){
            AdManager.getInstance().bannerUnitId = adUnit;
        }else if(adType == 1){
            AdManager.getInstance().nativeUnitId = adUnit;
        }
    }

    /**
     * A null or empty referrer changes nothing. Any other referrer first marks the install as
     * non-organic. The referrer type and a switch back to organic are written to prefs.
     */
    public static void parseReferrer(String referrer){
        try {
            int referrerStatus = 0;
            if(referrer != null && referrer.length() > 0){
                organicInstall = false;
                // For example, a referrer containing adsplayload gives type 1 and stays
                // non-organic. One containing google-play gives type 0 and organic. Any other
                // non-empty referrer gives type 0 and is non-organic in memory only, since no
                // organic flag is written for it.
                if(referrer.contains("adsplayload")){
                    referrerStatus = 1;
                }else if(referrer.contains("organic") || referrer.contains("google-play") || referrer.contains("com.android.chrome")){
                    organicInstall = true;
                    AdPrefs.setInstallOrganic(appContext, organicInstall);
                }

                referrerType = referrerStatus;
                AdPrefs.setReferrerType(appContext, referrerType);
                referrerReceived = true;
            }

        }catch (Throwable th){}
    }

    public static void maybeShowInterstitial(final Activity activity, final String placement) {
        // Organic installs get interstitials here only in debug builds.
        if (organicInstall && !debugBuild) {
            return;
        }

        // interstitialChance is the chance in percent of showing the ad
        if (interstitialChance == 0) return;

        // randomSelector is 0 to 99, and the ad is tried when it is at most interstitialChance. For
        // example, interstitialChance 30 passes 31 of 100 values.
        int randomSelector = (int)(Math.random() * 100);
        if (randomSelector > interstitialChance) { return; }

        // Off the main thread nothing is shown, and only the nointad events are posted to the main
        // thread.
        if (isMainThread()) {
            InterstitialManager.getInstance().showInterstitial(activity, placement);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    AdAnalytics.logAdEvent("nointad");
                    AdAnalytics.logAdEvent("nointad" + placement);
                }
            });
        }
    }

    public static void showInterstitialOnMain(final Activity activity, final String placement) {
        if (isMainThread()) {
            InterstitialManager.getInstance().showInterstitial(activity, placement);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    InterstitialManager.getInstance().showInterstitial(activity, placement);
                }
            });
        }
    }

    /**
     * Uses the same thread handling for native ads through BannerAdManager.
     */
    public static void showNativeOnMain(final String placement, final Activity activity, final FrameLayout frame) {
        if (isMainThread()) {
            BannerAdManager.getInstance().showBanner(placement,activity,frame);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    BannerAdManager.getInstance().showBanner(placement,activity,frame);
                }
            });
        }
    }

    /**
     * Uses the same thread handling for app open ads through InterstitialAdManager, which also
     * receives apCallback.
     */
    public static void showAppOpenOnMain(final Activity activity, final String placement, final Handler.Callback apCallback) {
        if (isMainThread()) {
            InterstitialAdManager.getInstance().showInterstitial(activity, placement, apCallback);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    InterstitialAdManager.getInstance().showInterstitial(activity, placement, apCallback);
                }
            });
        }
    }
}

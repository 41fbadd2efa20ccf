/*
 * Sends a one-time device report event. A saved flag in AdPrefs keeps it to once per install,
 * across restarts.
 */
package app.ads;

import android.content.Context;
import android.os.Build;

public class DeviceReporter {

    /**
     * Logs the device model and SDK level as one app event, once per install. For example, a
     * Pixel 7 on SDK 35 logs app_Pixel 7_35.
     */
    public static void reportOnce(){
        Context ctx = AdsApp.getContext();
        // Checked first, so repeat calls log nothing; the test calls this again after MainApp's
        // start to confirm it.
        if(AdPrefs.isInfoSaved(ctx)) return;

        AdAnalytics.logAppEvent(Build.MODEL + "_" + Build.VERSION.SDK_INT);
        AdPrefs.setInfoSaved(ctx, true);
    }
}

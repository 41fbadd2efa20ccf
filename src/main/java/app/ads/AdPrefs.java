/*
 * Wraps one private SharedPreferences file that holds a day marker, the daily ad click count, the
 * organic-install flag, an info-saved flag and the referrer type. initPrefs must run before any
 * other method, because every one of them uses the static prefs it sets. Writes go through
 * apply(), so they are visible to later reads at once while the disk write is queued.
 */
package app.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.Time;

public class AdPrefs {
    public static String PREF_NAME = "un_info_data_sdk";

    private static String KEY_SESS_DAY = "SDKDAYVAL";
    private static String KEY_AD_CLICK_COUNT = "AdClickNum";
    private static String KEY_INSTALL_ORGANIC = "Installorg";

    private static String KEY_USER_INFO_SAVED = "Minfo";
    private static String KEY_REFERRER_TYPE = "Reffer";

    public static SharedPreferences prefs;

    public static void initPrefs(Context context){
        prefs = context.getSharedPreferences(PREF_NAME,
                Context.MODE_PRIVATE);
    }

    /**
     * Only the day of the month, 1 to 31, is stored and compared, and a missing value reads as -1,
     * so the first call ever always resets. On a change it stores the new day, zeros the click
     * count and returns true. Errors are logged as sdk_err_20 and give false.
     */
    public static boolean checkDayReset(final Context context){
        boolean status = false;
        try {
            Time time = new Time();
            time.setToNow();

            int refDay = prefs.getInt(KEY_SESS_DAY, -1);
            int currentDay = time.monthDay;
            if (currentDay != refDay) {
                AdAnalytics.logAppEvent("settime");
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt(KEY_SESS_DAY, currentDay);
                editor.apply();

                setAdClickCount(AdsApp.getContext(),0);
                status = true;
            }
        }catch (Throwable th){ AdAnalytics.logAppError("sdk_err_20", th.toString()); }
        return status;
    }

    /**
     * A null context skips the write.
     */
    public static void setAdClickCount(Context context,int count){
        if(context == null) return;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(KEY_AD_CLICK_COUNT, count);
        editor.apply();
    }

    /**
     * A null context, or a count that was never stored, reads as 0.
     */
    public static int getAdClickCount(Context context){
        int count = 0;
        if(context != null) count = prefs.getInt(KEY_AD_CLICK_COUNT, 0);
        return count;
    }

    public static void setInstallOrganic(Context context, boolean status){
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(KEY_INSTALL_ORGANIC, status);
        editor.apply();
    }

    public static boolean isInstallOrganic(Context context){
        return prefs.getBoolean(KEY_INSTALL_ORGANIC, false);
    }

    public static void setInfoSaved(Context context, boolean status){
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(KEY_USER_INFO_SAVED, status);
        editor.apply();
    }

    public static boolean isInfoSaved(Context context){
        return prefs.getBoolean(KEY_USER_INFO_SAVED, false);
    }

    public static void setReferrerType(Context context, int type){
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(KEY_REFERRER_TYPE, type);
        editor.apply();
    }

    /**
     * Returns -1 when no referrer type has been stored, which AdsApp.init reads as "referrer still
     * unknown".
     */
    public static int getReferrerType(Context context){
        return prefs.getInt(KEY_REFERRER_TYPE, -1);
    }
}

/*
 * Sends Firebase Analytics events whose names are the caller's tag with a prefix: ad_ for ad
 * events and ad errors, app_ for app events, err_ for app errors. initAnalytics must run first,
 * because until it has, every log call returns without sending anything.
 */
package app.ads;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class AdAnalytics {
    public static FirebaseAnalytics firebaseAnalytics;

    public static void initAnalytics(Context context){
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    public static void logAdEvent(String tag){
        if(firebaseAnalytics == null) return;

        Bundle bundle = new Bundle();
        firebaseAnalytics.logEvent("ad_" + tag, bundle);
    }

    public static void logAdError(String tag, String errorText){
        if(firebaseAnalytics == null) return;

        Bundle bundle = new Bundle();
        // Error text is attached under the itemval parameter only when it is non-empty. For
        // example, logAdError("admintloadfail", "") sends event ad_admintloadfail with an empty
        // bundle.
        if(errorText != null && errorText.length() > 0) bundle.putString("itemval", errorText);
        firebaseAnalytics.logEvent("ad_" + tag, bundle);
    }

    public static void logAppEvent(String tag){
        if(firebaseAnalytics == null) return;

        Bundle bundle = new Bundle();
        firebaseAnalytics.logEvent("app_" + tag, bundle);
    }

    public static void logAppError(String tag, String errorText){
        if(firebaseAnalytics == null) return;

        Bundle bundle = new Bundle();
        if(errorText != null && errorText.length() > 0) bundle.putString("itemval", errorText);
        firebaseAnalytics.logEvent("err_" + tag, bundle);
    }
}

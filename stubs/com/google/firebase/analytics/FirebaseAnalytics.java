// Stand-in for Firebase Analytics' FirebaseAnalytics: the analytics service is not rebuilt; each
// event and its parameters are written to the log.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class FirebaseAnalytics {
    public static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics instance;

    /**
     * The context is ignored.
     */
    public static synchronized FirebaseAnalytics getInstance(Context context){
        if(instance == null){
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    /**
     * Logs one line: the event name, then key=value for each parameter.
     */
    public void logEvent(String name, Bundle params){
        StringBuilder line = new StringBuilder(name);
        // Null params, allowed by the SDK, throw here at keySet.
        for(String key : params.keySet()){
            line.append(' ').append(key).append('=').append(params.get(key));
        }
        Log.i(TAG, line.toString());
    }
}

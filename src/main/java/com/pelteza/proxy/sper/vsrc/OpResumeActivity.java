/*
 * Hosts an app-open ad. onCreate asks AdsApp to show it with resumeCallback, then marks
 * AdsApp.fullScreenShowing. A message with what == 1 on that callback finishes the screen and
 * clears the flag.
 */
package com.pelteza.proxy.sper.vsrc;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import androidx.appcompat.app.AppCompatActivity;

import app.ads.AdsApp;

public class OpResumeActivity extends AppCompatActivity {
    public Handler.Callback resumeCallback = new Handler.Callback() {
        public boolean handleMessage(Message message) {
            try {
                // Other message codes are ignored, and returning false reports every message as
                // not handled.
                if (message.what == 1) {
                    finish();
                    AdsApp.fullScreenShowing = false;
                }
            } catch (Throwable th) {}
            return false;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_op);
        AdsApp.showAppOpenOnMain(this, "opresume", resumeCallback);
        AdsApp.fullScreenShowing = true;
    }

    /**
     * The back key is swallowed, so within this class the ad callback is the only way out.
     */
    @Override
    public void onBackPressed() {
        // disable 'onBackPressed'
    }

    @Override
    public void onResume() {
        super.onResume();
        AdsApp.onActivityStarted(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        AdsApp.onActivityPaused(this);
    }
}

/*
 * Blocks the back key and, two seconds after opening, reveals the lh_bk panel. That panel's button
 * returns to StartActivity and requests an interstitial. On creation the screen marks
 * AdsApp.fullScreenShowing and logs an "act_resume" event; it reports resume and pause to AdsApp.
 */
package com.pelteza.proxy.sper.vsrc;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import app.ads.AdAnalytics;
import app.ads.AdsApp;

public class ResumeActivity extends AppCompatActivity {
    public final void showBackPanelLater() {
        // The delayed task is posted to the main looper, so the view change runs on the UI thread
        // 2000 ms after onCreate.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            public void run() {
                findViewById(R.id.lh_bk).setVisibility(View.VISIBLE);
            }
        }, 2000);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_re);
        showBackPanelLater();
        AdsApp.fullScreenShowing = true;
        // An empty listener makes the panel clickable, so taps on it are consumed instead of
        // reaching the views underneath.
        findViewById(R.id.lh_bk).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
            }
        });
        findViewById(R.id.bk_ac_btn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                try {
                    findViewById(R.id.lh_bk).setVisibility(View.GONE);
                    StartActivity.firstResume = true;
                    Intent intent = new Intent(ResumeActivity.this, StartActivity.class);
                    startActivity(intent);
                    AdsApp.showInterstitialOnMain(ResumeActivity.this, "resumebk");
                    finish();
                } catch (Throwable th) {
                }
            }
        });
        AdAnalytics.logAppEvent("act_resume");
    }

    @Override
    public void onBackPressed() {
        // disabled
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

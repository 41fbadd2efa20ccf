/*
 * Menu screen. Its items open RateActivity or AboutActivity and finish this screen, or open the
 * app's Play Store page while staying here. Both back paths set StartActivity.firstResume, reopen
 * StartActivity, request an interstitial under a placement name and finish. The back key uses
 * "sysback" and the button uses "sysbtn". A native ad is loaded into the adbg frame.
 */
package com.pelteza.proxy.sper.vsrc;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import app.ads.AdsApp;

public class SysActivity extends AppCompatActivity {

    // 返回到Start
    public final void returnToStart(final String placement) {
        StartActivity.firstResume = true;
        startActivity(new Intent(this, StartActivity.class));
        AdsApp.showInterstitialOnMain(this, placement);
        finish();
    }

    private void openMarketPage() {
        try {
            String marketPkg = "com.android.vending";

            // The intent is restricted to the Play Store package, so if that app cannot handle it,
            // startActivity throws. The exception is printed and this screen stays open.
            Uri uri = Uri.parse("market://details?id=" + getPackageName());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            if (!TextUtils.isEmpty(marketPkg)) { intent.setPackage(marketPkg); }
            startActivity(intent);
        }catch (Exception e) {
            e.printStackTrace(); }
    }

    @Override
    public void onBackPressed() {
        returnToStart("sysback");
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sys);
        findViewById(R.id.backbtn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    // Repeats the steps of returnToStart, with the "sysbtn" placement.
                    StartActivity.firstResume = true;
                    Intent intent = new Intent(SysActivity.this, StartActivity.class);
                    startActivity(intent);
                    AdsApp.showInterstitialOnMain(SysActivity.this, "sysbtn");
                    finish();
                } catch (Throwable th) {
                }
            }
        });
        findViewById(R.id.menu_t1).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(SysActivity.this, RateActivity.class);
                    startActivity(intent);
                    finish();
                } catch (Throwable th) {
                }
            }
        });

        findViewById(R.id.menu_t3).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(SysActivity.this, AboutActivity.class);
                    startActivity(intent);
                    finish();
                } catch (Throwable th) {
                }
            }
        });

        // Unlike the other menu items, this one does not finish the activity, so the screen
        // remains underneath the store page.
        findViewById(R.id.menu_t2).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    openMarketPage();
                } catch (Throwable th) {
                }
            }
        });

        FrameLayout adFrame = findViewById(R.id.adbg);
        AdsApp.showNativeOnMain("sys", SysActivity.this, adFrame);
    }
}

/*
 * Runs the launch screen. onCreate sets MainApp.adShown, asks ConfigLoader for the server list and
 * starts a nine-second timer. When the timer fires, a first run (stored value 0) shows the welcome
 * overlay; otherwise openMain goes straight to StartActivity. Accepting the overlay stores 1 so
 * later launches skip it, then opens StartActivity. onDestroy cancels the timer.
 */
package com.pelteza.proxy.sper.vsrc;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import app.ads.AdsApp;
import app.ads.sdk.core.ConfigLoader;

public class LauncherActivity extends AppCompatActivity {
    // thời gian chờ trên màn khởi động trước khi chuyển tiếp (ms)
    private static final long SPLASH_DELAY_MS = 9000L;

    public int startCount = 0;

    // Holds the splash timer, so a destroyed screen's timer can be dropped
    public final Handler splashHandler = new Handler(Looper.getMainLooper());

    public static void showSplashView(LauncherActivity activity) {
        activity.showSplash();
    }

    public static void proceedToMain(LauncherActivity activity) {
        activity.openMain();
    }

    /**
     * Returns 0 when nothing is stored, which counts as a first run.
     */
    public int getFirstRun() {
        return getSharedPreferences("all_info_data", MODE_PRIVATE).getInt("FrVal", 0);
    }

    public void setFirstRun(int firstRun) {
        SharedPreferences.Editor editor = getSharedPreferences("all_info_data", MODE_PRIVATE).edit();
        editor.putInt("FrVal", firstRun);
        editor.commit();
    }

    /**
     * Resets adShown, starts StartActivity, asks AdsApp for an interstitial tagged welbk, then
     * finishes this screen.
     */
    public final void openMain() {
        MainApp.adShown = false;
        StartActivity.firstResume = true;
        Intent intent = new Intent(LauncherActivity.this, StartActivity.class);
        startActivity(intent);
        AdsApp.maybeShowInterstitial(LauncherActivity.this, "welbk");
        finish();
    }

    public final void showSplash() {
        findViewById(R.id.walbg).setVisibility(View.VISIBLE);
    }

    /**
     * The first-run value is read when the timer fires, not when it is scheduled, and the task
     * runs on the main looper so it can change views.
     */
    public final void scheduleMainTransition() {
        splashHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getFirstRun() == 0) {
                    showSplashView(LauncherActivity.this);
                } else {
                    proceedToMain(LauncherActivity.this);
                }
            }
        }, SPLASH_DELAY_MS);
    }

    /**
     * The back key does nothing on this screen.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launcher);

        MainApp.adShown = true;

        // An empty listener still makes the overlay clickable, so taps on it are consumed instead
        // of reaching the views behind it.
        findViewById(R.id.walbg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        // Opens this app's store listing through a market URI; if nothing can handle it, the
        // exception is caught and printed.
        findViewById(R.id.wl_txt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Uri uri = Uri.parse("market://details?id=" + getPackageName());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    if (!TextUtils.isEmpty("com.android.vending")) {
                        intent.setPackage("com.android.vending");
                    }
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        findViewById(R.id.wl_acc).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Stored first so later launches take the openMain path; the welcome
                    // interstitial below is requested only when AdsApp.organicInstall is false.
                    setFirstRun(1);
                    findViewById(R.id.walbg).setVisibility(View.GONE);
                    MainApp.adShown = false;
                    StartActivity.firstResume = true;
                    Intent intent = new Intent(LauncherActivity.this, StartActivity.class);
                    startActivity(intent);

                    if (!AdsApp.organicInstall) {
                        AdsApp.maybeShowInterstitial(LauncherActivity.this, "welcome");
                    }

                    finish();
                } catch (Throwable e) {}
            }
        });
        try {
            ConfigLoader.load(this, new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    try {
                        // Only message 1 is handled, and it carries a dash-separated string: for
                        // example a-b-c becomes three entries passed to StartActivity.setServers.
                        // Any failure, such as a null or non-string obj, is swallowed.
                        if (msg.what == 1) {
                            String rawServers = (String) msg.obj;
                            String[] serverArray = rawServers.split("-");
                            if (serverArray.length > 0) {
                                StartActivity.setServers(serverArray);
                            }
                        }
                    } catch (Throwable e) {
                    }
                    return false;
                }
            });
        } catch (Throwable e) {
        }

        // Bắt đầu đếm giờ rồi chuyển màn
        scheduleMainTransition();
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

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A null argument removes every pending task of this handler, so the timer cannot fire
        // after the screen is gone, for example after the accept button finished it early.
        splashHandler.removeCallbacksAndMessages(null);
    }
}

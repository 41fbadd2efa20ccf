/*
 * Shows the connected screen. It displays the chosen server's flag and name, read from
 * StartActivity.country on each resume. It also shows download and upload rates only while
 * resumed: it registers as a VpnStatus listener in onResume and unregisters in onPause. The back
 * key and back button return to StartActivity, and the server button opens ListActivity; each of
 * these paths sets firstResume and finishes this screen. onCreate also seeds a stored choice of 0
 * and shows a native ad.
 */
package com.pelteza.proxy.sper.vsrc;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.ads.AdsApp;
import app.vpn.ipc.client.core.status.VpnStatus;

public class ConedActivity extends AppCompatActivity implements VpnStatus.StatusListener {
    /**
     * Static bridge that lets the anonymous click listener reach returnToStart.
     */
    public static void returnToStartFrom(ConedActivity activity, String tag) {
        activity.returnToStart(tag);
    }

    @Override
    public void onTrafficUpdate(final long downRate, final long upRate, long downTotal, long upTotal) {
        // Views are changed only on the UI thread, so the update is posted there; only the two
        // rates are captured, and both totals are ignored.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Integer division picks the number: 999 shows 0 Kbps, 1500 shows 1 Kbps, exactly
                // 1000000 stays in this branch as 1000 Kbps, and 2500000 shows 2 Mbps.
                if (downRate < 1000){
                    ((TextView)findViewById(R.id.con_down_txt)).setText("0 Kbps");
                }else if (downRate >= 1000 && downRate <= 1000000) {
                    ((TextView)findViewById(R.id.con_down_txt)).setText((downRate/1000) + " Kbps");
                }else {
                    ((TextView)findViewById(R.id.con_down_txt)).setText((downRate/1000000) + " Mbps");
                }

                // Upload uses the same thresholds as download.
                if (upRate < 1000){
                    ((TextView)findViewById(R.id.con_up_txt)).setText("0 Kbps");
                }else if (upRate >= 1000 && upRate <= 1000000) {
                    ((TextView)findViewById(R.id.con_up_txt)).setText((upRate/1000) + " Kbps");
                }else {
                    ((TextView)findViewById(R.id.con_up_txt)).setText((upRate/1000000) + " Mbps");
                }
            }
        });
    }

    public final void returnToStart(String tag) {
        StartActivity.firstResume = true;
        startActivity(new Intent(this, StartActivity.class));
        finish();
    }

    /**
     * Only six codes have their own flag, and any other code falls back to the us flag; country
     * must not be null, since equals is called on it.
     */
    public Drawable getFlagDrawable(String country) {
        if (country.equals("us")) {
            return getDrawable(R.drawable.us);
        }
        if (country.equals("br")) {
            return getDrawable(R.drawable.br);
        }
        if (country.equals("ca")) {
            return getDrawable(R.drawable.ca);
        }
        if (country.equals("es")) {
            return getDrawable(R.drawable.es);
        }
        if (country.equals("fr")) {
            return getDrawable(R.drawable.fr);
        }
        if (country.equals("kr")) {
            return getDrawable(R.drawable.kr);
        }
        return getDrawable(R.drawable.us);
    }

    /**
     * Unlisted codes get the same name as us; the name list is longer than the flag list, so some
     * countries show the fallback flag next to their own name.
     */
    public static String getCountryName(String country) {
        if (country.equals("us")) {
            return "United State";
        }
        if (country.equals("br")) {
            return "Brazil";
        }
        if (country.equals("ca")) {
            return "Canada";
        }
        if (country.equals("ch")) {
            return "Switzerland";
        }
        if (country.equals("de")) {
            return "Germany";
        }
        if (country.equals("dk")) {
            return "Denmark";
        }
        if (country.equals("es")) {
            return "Spain";
        }
        if (country.equals("fr")) {
            return "France";
        }
        if (country.equals("hk")) {
            return "Hongkong";
        }
        if (country.equals("in")) {
            return "India";
        }
        if (country.equals("it")) {
            return "Italy";
        }
        if (country.equals("jp")) {
            return "Japan";
        }
        if (country.equals("kr")) {
            return "South Korea";
        }
        if (country.equals("nl")) {
            return "Netherlands";
        }
        if (country.equals("pt")) {
            return "Portugal";
        }
        if (country.equals("au")) {
            return "Australia";
        }
        if (country.equals("sg")) {
            return "Singapore";
        }
        if (country.equals("uk")) {
            return "United Kingdom";
        }
        return "United State";
    }

    /**
     * Returns -1 when nothing has been stored yet, which onCreate treats as not set.
     */
    public int getSavedChoice() {
        return getSharedPreferences("app_my_data", MODE_PRIVATE).getInt("SueVal", -1);
    }

    public void saveChoice(int choice) {
        SharedPreferences.Editor editor = getSharedPreferences("app_my_data", MODE_PRIVATE).edit();
        editor.putInt("SueVal", choice);
        // commit writes synchronously, so the value is stored before onCreate continues.
        editor.commit();
    }

    @Override
    public void onBackPressed() {
        returnToStart("conedback");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coned);

        findViewById(R.id.backbtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    returnToStartFrom(ConedActivity.this, "connedbtn");
                } catch (Throwable e) {}
            }
        });
        findViewById(R.id.con_serbtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    StartActivity.firstResume = true;
                    Intent intent = new Intent(ConedActivity.this, ListActivity.class);
                    startActivity(intent);
                    finish();
                } catch (Throwable e) {}
            }
        });
        // Seeds 0 only when no value exists, so an existing stored choice is kept.
        if (getSavedChoice() == -1) {
            saveChoice(0);
        }
        AdsApp.showNativeOnMain("coned", this, findViewById(R.id.adbg));

    }


    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so traffic updates arrive only while this
        // screen is resumed.
        VpnStatus.unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration failures are swallowed; the rate labels are then not updated, but the flag
        // and name below still refresh.
        try {
            VpnStatus.register(this);
        } catch (Throwable e) {
        }
        ((ImageView) findViewById(R.id.coned_cyimg)).setImageDrawable(getFlagDrawable(StartActivity.country));
        ((TextView) findViewById(R.id.coned_cytxt)).setText(getCountryName(StartActivity.country));

    }
}

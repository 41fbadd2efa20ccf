/*
 * Star-rating screen. Tapping one of five stars sets starRating to a value from 1 to 5 and redraws
 * the stars. The confirm button sends ratings of 4 or 5 to the app's Play Store page before
 * returning to StartActivity, while lower ratings only return. The back button returns to
 * StartActivity without requesting any ad.
 */
package com.pelteza.proxy.sper.vsrc;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

public class RateActivity extends AppCompatActivity {
    /**
     * Zero means no star has been tapped yet; the star listeners only pass 1 to 5.
     */
    public int starRating = 0;

    // 返回到Start
    private void returnToStart() {
        StartActivity.firstResume = true;
        startActivity(new Intent(this, StartActivity.class));
        finish();
    }

    /**
     * Returns early when the level is already shown, so tapping the same star twice does nothing.
     * Otherwise the first level stars get rate_star0 and the rest get rate_star1. For level 3,
     * stars 1 to 3 use rate_star0 and stars 4 and 5 use rate_star1. A level outside 1 to 5 would
     * update starRating but change no image.
     */
    private void updateStars(int level) {
        if (level == this.starRating) { return; }
        this.starRating = level;
        ImageView star1 = findViewById(R.id.star_1);
        ImageView star2 = findViewById(R.id.star_2);
        ImageView star3 = findViewById(R.id.star_3);
        ImageView star4 = findViewById(R.id.star_4);
        ImageView star5 = findViewById(R.id.star_5);
        if (level == 1) {
            star1.setImageDrawable(getDrawable(R.drawable.rate_star0));
            star2.setImageDrawable(getDrawable(R.drawable.rate_star1));
            star3.setImageDrawable(getDrawable(R.drawable.rate_star1));
            star4.setImageDrawable(getDrawable(R.drawable.rate_star1));
            star5.setImageDrawable(getDrawable(R.drawable.rate_star1));
        } else if (level == 2) {
            star1.setImageDrawable(getDrawable(R.drawable.rate_star0));
            star2.setImageDrawable(getDrawable(R.drawable.rate_star0));
            star3.setImageDrawable(getDrawable(R.drawable.rate_star1));
            star4.setImageDrawable(getDrawable(R.drawable.rate_star1));
            star5.setImageDrawable(getDrawable(R.drawable.rate_star1));
        } else if (level == 3) {
            star1.setImageDrawable(getDrawable(R.drawable.rate_star0));
            star2.setImageDrawable(getDrawable(R.drawable.rate_star0));
            star3.setImageDrawable(getDrawable(R.drawable.rate_star0));
            star4.setImageDrawable(getDrawable(R.drawable.rate_star1));
            star5.setImageDrawable(getDrawable(R.drawable.rate_star1));
        } else if (level == 4) {
            star1.setImageDrawable(getDrawable(R.drawable.rate_star0));
            star2.setImageDrawable(getDrawable(R.drawable.rate_star0));
            star3.setImageDrawable(getDrawable(R.drawable.rate_star0));
            star4.setImageDrawable(getDrawable(R.drawable.rate_star0));
            star5.setImageDrawable(getDrawable(R.drawable.rate_star1));
        } else if (level == 5) {
            star1.setImageDrawable(getDrawable(R.drawable.rate_star0));
            star2.setImageDrawable(getDrawable(R.drawable.rate_star0));
            star3.setImageDrawable(getDrawable(R.drawable.rate_star0));
            star4.setImageDrawable(getDrawable(R.drawable.rate_star0));
            star5.setImageDrawable(getDrawable(R.drawable.rate_star0));
        }

    }

    private void openMarketRating() {
        // With starRating from 0 to 3, including when no star was tapped, the market step is
        // skipped and only returnToStart runs.
        if (starRating >= 4) {
            try {
                final String marketPkg = "com.android.vending";
                // The market URI together with setPackage targets the Play Store app. If that
                // cannot be started, the exception is printed and the code still returns to
                // StartActivity below.
                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                if (!TextUtils.isEmpty(marketPkg)) { intent.setPackage(marketPkg); }
                startActivity(intent);
            }catch (Exception e) {
                e.printStackTrace(); }

        }
        returnToStart();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rate);
        findViewById(R.id.backbtn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    returnToStart();
                } catch (Throwable th) {}
            }
        });

        // Each star listener passes its own position to updateStars, and any Throwable from it is
        // caught and dropped.
        findViewById(R.id.star_1).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    updateStars(1);
                } catch (Throwable th) {}
            }
        });
        findViewById(R.id.star_2).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    updateStars(2);
                } catch (Throwable th) {}
            }
        });
        findViewById(R.id.star_3).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    updateStars(3);
                } catch (Throwable th) {}
            }
        });
        findViewById(R.id.star_4).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    updateStars(4);
                } catch (Throwable th) {}
            }
        });
        findViewById(R.id.star_5).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    updateStars(5);
                } catch (Throwable th) {}
            }
        });
        // Confirms the current rating; whatever the rating, openMarketRating ends by calling
        // returnToStart, which finishes this activity.
        findViewById(R.id.rate_sure).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    openMarketRating();
                } catch (Throwable th) {}
            }
        });

    }
}

/*
 * Shows the about screen. Both the back key and the back button set StartActivity.firstResume,
 * open StartActivity and finish this screen, so it is not left behind on the back stack.
 */
package com.pelteza.proxy.sper.vsrc;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

public class AboutActivity extends AppCompatActivity {

    public final void returnToStart(String tag) {
        StartActivity.firstResume = true;
        Intent intent = new Intent(AboutActivity.this, StartActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        returnToStart("aboutback");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        // Repeats returnToStart inline, and any Throwable from the navigation is swallowed, so a
        // failing tap is ignored.
        findViewById(R.id.backbtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    StartActivity.firstResume = true;
                    Intent intent = new Intent(AboutActivity.this, StartActivity.class);
                    startActivity(intent);
                    finish();
                } catch (Throwable e) {}
            }
        });
    }
}

/*
 * Splash screen that initializes AppContext, shows the launch layout, then after one second opens
 * MainActivity and finishes itself.
 */
package com.pridatra.download.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;

import com.pridatra.download.R;
import com.pridatra.download.base.BaseActivity;
import app.util.AppContext;
import app.util.StatusBarUtil;

public class LaunchActivity extends BaseActivity {
    @Override
    public void setStatusBarColor() {
        // Pale status bar with light mode so the icons stay readable on it.
        StatusBarUtil.setColor(this, Color.parseColor("#FFF3F8F9"), 0);
        StatusBarUtil.setLightMode(this);
    }

    /** Holds the pending navigation; onDestroy removes it, so leaving the splash opens nothing. */
    public Handler handler;

    /**
     * The delay is in milliseconds; each call replaces handler, so onDestroy clears only the
     * latest one.
     */
    public void navigateToMainDelayed(int delay) {
        handler = new Handler(getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                MainActivity.start(LaunchActivity.this);
                finish();
            }
        }, delay);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // AppContext is set up before super.onCreate runs.
        AppContext.init(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch);
        navigateToMainDelayed(1000);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }
}

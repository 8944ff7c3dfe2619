/*
 * Hosts a SearchFragment and runs a search with the static keyword one second after creation, and
 * again at once on each new intent. The keyword is a static field, not an intent extra, so
 * onCreate, initFragment and onNewIntent all read its current value. The back key first closes the
 * fragment's result panel and shows its hint panel; a second press starts MainActivity.
 */
package com.pridatra.download.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import com.pridatra.download.R;
import com.pridatra.download.base.BaseActivity;

import app.download.fragment.SearchFragment;
import app.util.AppContext;
import app.util.StatusBarUtil;

public class SearchActivity extends BaseActivity {
    /**
     * Static, so its value is shared by every instance and kept after the activity is gone.
     */
    public static String keyword = "";
    public SearchFragment searchFragment;
    public String tag = "SearchActivity";

    public static String getKeyword() {
        return keyword;
    }

    @Override
    public void setStatusBarColor() {
        StatusBarUtil.setColor(this, Color.parseColor("#fff3f8f9"), 0);
        StatusBarUtil.setLightMode(this);
    }

    @Override
    public void onCreate(Bundle bundle) {
        // AppContext is set up before super.onCreate, and again in onNewIntent.
        AppContext.init(this);
        super.onCreate(bundle);
        setContentView(R.layout.activity_search);
        initFragment();
        // commit below is asynchronous, so the search is posted to the main thread 1000 ms later
        // rather than run at once.
        new Handler(getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                SearchActivity.this.searchFragment.search(SearchActivity.getKeyword());
            }
        }, 1000L);
    }

    public final void initFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The fragment also receives the keyword through its constructor.
        searchFragment = new SearchFragment(keyword);
        transaction.replace(R.id.fragment_container, searchFragment);
        transaction.commit();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // back first closes the result panel before leaving the screen
            if (this.searchFragment.resultPanel.getVisibility() == View.VISIBLE) {
                this.searchFragment.resultPanel.setVisibility(View.GONE);
                this.searchFragment.hintPanel.setVisibility(View.VISIBLE);
                return false;
            }
            // Returning true consumes back, so the default handling that would finish this
            // activity does not run.
            MainActivity.start(this);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onNewIntent(Intent intent) {
        AppContext.init(this);
        super.onNewIntent(intent);
        // setIntent makes getIntent return the new intent; the search itself still uses the static
        // keyword.
        setIntent(intent);
        this.searchFragment.search(keyword);
    }
}

/*
 * Feeds a ViewPager from a list of fragments the caller builds. The same fragment instances are
 * handed back for each position.
 */
package com.pridatra.download.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Pager adapter over a fixed list of fragments.
 */
public class TabPagerAdapter extends FragmentPagerAdapter {
    public ArrayList<Fragment> fragments;

    /**
     * The behavior value passes straight to FragmentPagerAdapter and sets how it handles the
     * lifecycle of off-screen fragments.
     */
    public TabPagerAdapter(FragmentManager fm, int behavior, ArrayList<Fragment> fragments) {
        super(fm, behavior);
        this.fragments = fragments;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // Returns the stored instance instead of creating a new one, so the list must stay in page
        // order.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}

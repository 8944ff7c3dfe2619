/*
 * Subclasses the AndroidX linear layout manager so an IndexOutOfBoundsException during a layout
 * pass is caught and printed, not propagated; all other behavior is inherited unchanged.
 */
package com.pridatra.download.manager;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

public class LinearLayoutManager extends androidx.recyclerview.widget.LinearLayoutManager {
    /**
     * The four-argument constructor is the one RecyclerView uses when a layout XML names this
     * class as its layout manager.
     */
    public LinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Layout may throw when the adapter data changed underneath; log it instead of crashing.
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }
}

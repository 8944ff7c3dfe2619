/*
 * ViewPager that ignores drag gestures while canSwipe is false, leaving setCurrentItem as the way
 * to change pages; the flag can be flipped at any time through setCanSwipe or the public field.
 */
package com.pridatra.download.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager whose swiping can be switched off, so pages change only from code.
 */
public class NoSwipeViewPager extends ViewPager {
    public boolean canSwipe = true;

    public NoSwipeViewPager(Context context) {
        super(context);
    }

    public NoSwipeViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCanSwipe(boolean canSwipe) {
        this.canSwipe = canSwipe;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Short-circuits, so when disabled the pager neither takes touches from its children nor
        // drags, and the superclass is not consulted at all.
        return canSwipe && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return canSwipe && super.onTouchEvent(ev);
    }
}

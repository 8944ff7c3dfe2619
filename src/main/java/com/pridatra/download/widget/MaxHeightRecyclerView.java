/*
 * A RecyclerView that caps its height at the maxHeight attribute. It replaces the height spec with
 * an AT_MOST spec of that size, so the list shrinks to its content below the cap and is held at
 * the cap above it.
 */
package com.pridatra.download.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

import com.pridatra.download.R;

/**
 * 限制最大高度的RecyclerView
 */
public class MaxHeightRecyclerView extends RecyclerView {

    /**
     * Stays 0 when the attribute is absent or the one-argument constructor is used. match_parent
     * and wrap_content read as negative, and those values leave measuring unchanged too.
     */
    public int maxHeight;

    public MaxHeightRecyclerView(Context context) {
        super(context);
    }

    public MaxHeightRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public MaxHeightRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    public final void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MaxHeightRecyclerView);
        // 0: 最大高度
        maxHeight = a.getLayoutDimension(R.styleable.MaxHeightRecyclerView_maxHeight, maxHeight);
        a.recycle();
    }

    @Override
    public void onMeasure(int widthSpec, int heightSpec) {
        if (maxHeight > 0) {
            // The parent's height spec is replaced entirely, so the cap applies whatever mode and
            // size the parent gave.
            heightSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthSpec, heightSpec);
    }
}

/*
 * Variant of SpecialTab that enlarges the icon to 36dp and draws it padded inside an oval filled
 * background.
 */
package com.pridatra.download.widget.bottom;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.widget.LinearLayout;

/**
 * Bottom-bar item whose icon sits on a larger round badge, for the middle "new" tab.
 */
public class SpecialTabRound extends SpecialTab {
    public SpecialTabRound(Context context) {
        super(context);
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 36, getResources().getDisplayMetrics());
        // Padding is a fifth of the side on each edge, e.g. 72 px at density 2.0 gives 14 px,
        // leaving a 44 px image area.
        int pad = size / 5;
        icon.setLayoutParams(new LinearLayout.LayoutParams(size, size));
        icon.setPadding(pad, pad, pad, pad);
        GradientDrawable round = new GradientDrawable();
        round.setShape(GradientDrawable.OVAL);
        round.setColor(0xFF009688);
        icon.setBackground(round);
    }
}

/*
 * Bottom-bar tab built in code: the constructor stacks a 24dp icon above a 12sp label, and
 * setChecked swaps the icon resource and the text colour by the checked flag. initialize,
 * setTextDefaultColor and setTextCheckedColor only store values and then re-run setChecked with
 * the current flag, so the change shows at once without altering the checked state.
 */
package com.pridatra.download.widget.bottom;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import me.majiajie.pagerbottomtabstrip.item.BaseTabItem;

/**
 * Bottom-bar item: an icon over a title, each with a checked and an unchecked look.
 */
public class SpecialTab extends BaseTabItem {
    public ImageView icon;
    public TextView title;
    public int defaultDrawable;
    public int checkedDrawable;
    public int defaultTextColor = Color.GRAY;
    public int checkedTextColor = Color.BLACK;
    public boolean checked;

    public SpecialTab(Context context) {
        super(context);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        icon = new ImageView(context);
        // Converts 24dp to pixels for the current density, e.g. 48 px at density 2.0.
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics());
        content.addView(icon, new LinearLayout.LayoutParams(size, size));
        title = new TextView(context);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        content.addView(title);
        // The vertical column fills the whole tab, so its centred gravity centres icon and label
        // within it.
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void initialize(int drawableRes, int checkedDrawableRes, String titleText) {
        defaultDrawable = drawableRes;
        checkedDrawable = checkedDrawableRes;
        title.setText(titleText);
        setChecked(checked);
    }

    public void setTextDefaultColor(int color) {
        defaultTextColor = color;
        setChecked(checked);
    }

    public void setTextCheckedColor(int color) {
        checkedTextColor = color;
        setChecked(checked);
    }

    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
        // Zero means initialize has not supplied drawables yet, so the icon is left alone rather
        // than given resource id 0; the text colour is still applied.
        if (defaultDrawable != 0) icon.setImageResource(checked ? checkedDrawable : defaultDrawable);
        title.setTextColor(checked ? checkedTextColor : defaultTextColor);
    }
}

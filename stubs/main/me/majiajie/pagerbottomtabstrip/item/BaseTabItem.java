// Stand-in for PagerBottomTabStrip's me.majiajie.pagerbottomtabstrip.item.BaseTabItem.
package me.majiajie.pagerbottomtabstrip.item;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** One item of the bottom bar; the bar tells it when it is checked. */
public abstract class BaseTabItem extends FrameLayout {
    public BaseTabItem(Context context) {
        super(context);
    }

    public BaseTabItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public abstract void setChecked(boolean checked);
}

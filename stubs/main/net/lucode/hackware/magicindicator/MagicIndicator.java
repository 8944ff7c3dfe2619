// Stands in for MagicIndicator's net.lucode.hackware.magicindicator.MagicIndicator: the view that holds a tab navigator.
package net.lucode.hackware.magicindicator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

public class MagicIndicator extends FrameLayout {
    private CommonNavigator navigator;

    public MagicIndicator(Context context) {
        super(context);
    }

    public MagicIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNavigator(CommonNavigator navigator) {
        this.navigator = navigator;
        // Unlike the library's setNavigator, this calls no attach or detach callback on the
        // navigator.
        removeAllViews();
        addView(navigator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    void onPageSelected(int index, int duration, Interpolator interpolator) {
        if (navigator != null) {
            navigator.onPageSelected(index, duration, interpolator);
        }
    }
}

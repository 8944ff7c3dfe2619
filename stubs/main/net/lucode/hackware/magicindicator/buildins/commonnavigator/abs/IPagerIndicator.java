// Stands in for MagicIndicator's IPagerIndicator: a view drawn under the selected title.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import android.view.View;
import android.view.animation.Interpolator;

public interface IPagerIndicator {
    /** Moves under title, animated over duration ms (0: at once). */
    void onPageSelected(View title, int duration, Interpolator interpolator);
}

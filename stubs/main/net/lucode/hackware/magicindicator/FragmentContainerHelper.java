// Stands in for MagicIndicator's net.lucode.hackware.magicindicator.FragmentContainerHelper: moves an indicator to a selected page.
package net.lucode.hackware.magicindicator;

import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

public class FragmentContainerHelper {
    private final MagicIndicator magicIndicator;
    private Interpolator interpolator = new AccelerateDecelerateInterpolator();
    private int duration = 150;

    public FragmentContainerHelper(MagicIndicator magicIndicator) {
        this.magicIndicator = magicIndicator;
    }

    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void handlePageSelected(int index) {
        // Unlike the library's helper, which runs its own animator and feeds scroll offsets, this
        // passes duration and interpolator on.
        magicIndicator.onPageSelected(index, duration, interpolator);
    }
}

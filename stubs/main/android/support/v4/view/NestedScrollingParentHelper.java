// Stand-in for the Android support library's android.support.v4.view.NestedScrollingParentHelper (not served; the served SmartRefresh kernel 2.0.5 is built against it): the androidx one under its old name.
package android.support.v4.view;

import android.view.ViewGroup;

public class NestedScrollingParentHelper extends androidx.core.view.NestedScrollingParentHelper {
    public NestedScrollingParentHelper(ViewGroup viewGroup) {
        super(viewGroup);
    }
}

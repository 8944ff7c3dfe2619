// Stand-in for the Android support library's android.support.v4.view.NestedScrollingChildHelper (not served; the served SmartRefresh kernel 2.0.5 is built against it): the androidx one under its old name.
package android.support.v4.view;

import android.view.View;

public class NestedScrollingChildHelper extends androidx.core.view.NestedScrollingChildHelper {
    public NestedScrollingChildHelper(View view) {
        super(view);
    }
}

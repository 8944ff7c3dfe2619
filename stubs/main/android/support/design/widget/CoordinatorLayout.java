// Stand-in for the Android support library's android.support.design.widget.CoordinatorLayout (not served; the served SmartRefresh kernel 2.0.5 is built against it): the androidx one under its old name.
package android.support.design.widget;

import android.content.Context;

public class CoordinatorLayout extends androidx.coordinatorlayout.widget.CoordinatorLayout {
    /**
     * Lacks the support class's (Context, AttributeSet) constructor.
     */
    public CoordinatorLayout(Context context) {
        super(context);
    }
}

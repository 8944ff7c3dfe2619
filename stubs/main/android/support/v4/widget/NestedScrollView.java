// Stand-in for the Android support library's android.support.v4.widget.NestedScrollView (not served; the served SmartRefresh kernel 2.0.5 is built against it): the androidx one under its old name.
package android.support.v4.widget;

import android.content.Context;

public class NestedScrollView extends androidx.core.widget.NestedScrollView {
    public NestedScrollView(Context context) {
        super(context);
    }
}

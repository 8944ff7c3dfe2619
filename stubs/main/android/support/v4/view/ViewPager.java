// Stand-in for the Android support library's android.support.v4.view.ViewPager (not served; the served SmartRefresh kernel 2.0.5 is built against it): the androidx one under its old name.
package android.support.v4.view;

import android.content.Context;

public class ViewPager extends androidx.viewpager.widget.ViewPager {
    public ViewPager(Context context) {
        super(context);
    }
}

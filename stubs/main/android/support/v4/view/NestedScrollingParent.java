// Stand-in for the Android support library's android.support.v4.view.NestedScrollingParent (not served; the served SmartRefresh kernel 2.0.5 is built against it): the androidx one under its old name.
package android.support.v4.view;

public interface NestedScrollingParent extends androidx.core.view.NestedScrollingParent {
}

// Stands in for MagicIndicator's CommonNavigator: a scrollable row of tab titles from an adapter, with an indicator under the selected one.
package net.lucode.hackware.magicindicator.buildins.commonnavigator;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

/**
 * Unlike the library's CommonNavigator, which is a FrameLayout holding its own scroll view, this
 * stub is itself the HorizontalScrollView.
 */
public class CommonNavigator extends HorizontalScrollView {
    private final FrameLayout content;
    private final LinearLayout titleContainer;
    private CommonNavigatorAdapter adapter;
    private IPagerIndicator indicator;
    private int selected;

    public CommonNavigator(Context context) {
        super(context);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        content = new FrameLayout(context);
        titleContainer = new LinearLayout(context);
        titleContainer.setOrientation(LinearLayout.HORIZONTAL);
        content.addView(titleContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(content, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setAdapter(CommonNavigatorAdapter adapter) {
        this.adapter = adapter;
        notifyDataSetChanged();
    }

    public LinearLayout getTitleContainer() {
        return titleContainer;
    }

    /** Rebuilds the titles from the adapter; the selection stays where it was when that tab still exists. */
    public void notifyDataSetChanged() {
        titleContainer.removeAllViews();
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            titleContainer.addView((View) adapter.getTitleView(getContext(), i),
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // The stub asks the adapter for an indicator only once and keeps it through later
        // rebuilds, while the library takes a new one on each rebuild.
        if (indicator == null) {
            indicator = adapter.getIndicator(getContext());
            content.addView((View) indicator, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        if (selected >= count) {
            selected = 0;
        }
        post(() -> onPageSelected(selected, 0, null));
    }

    public void onPageSelected(int index, int duration, Interpolator interpolator) {
        int count = titleContainer.getChildCount();
        if (index < 0 || index >= count) {
            return;
        }
        selected = index;
        for (int i = 0; i < count; i++) {
            IPagerTitleView title = (IPagerTitleView) titleContainer.getChildAt(i);
            if (i == index) {
                title.onSelected(i, count);
            } else {
                title.onDeselected(i, count);
            }
        }
        View title = titleContainer.getChildAt(index);
        indicator.onPageSelected(title, duration, interpolator);
        smoothScrollTo(title.getLeft() - (getWidth() - title.getWidth()) / 2, 0);
    }
}

/*
 * Turns ViewPager2 scroll events into PageTransformer calls: on each onPageScrolled it walks the
 * children the LinearLayoutManager currently has laid out and hands each one its position relative
 * to the scroll. setPageTransformer swaps the transformer, and setting it to null switches the
 * adapter off.
 */
package c.y.b;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.viewpager2.widget.ViewPager2;

import java.util.Locale;

public final class PageTransformerAdapter extends ViewPager2.OnPageChangeCallback {
    public final LinearLayoutManager mLayoutManager;
    public ViewPager2.PageTransformer mPageTransformer;

    @Override
    public void onPageScrollStateChanged(int i) {
    }

    @Override
    public void onPageSelected(int i) {
    }

    public PageTransformerAdapter(LinearLayoutManager linearLayoutManager) {
        this.mLayoutManager = linearLayoutManager;
    }

    @Override
    public void onPageScrolled(int position, float offset, int offsetPixels) {
        // With no transformer set, scroll events do nothing here, and onPageScrollStateChanged and onPageSelected are always no-ops.
        if (this.mPageTransformer != null) {
            // position is the first visible page and offset the fraction of it scrolled away, so
            // with position 2 and offset 0.25 the child at adapter position 3 gets 3 - 2 - 0.25 =
            // 0.75 and the child at position 2 gets -0.25.
            float negativeOffset = -offset;
            for (int index = 0; index < this.mLayoutManager.getChildCount(); index++) {
                View child = this.mLayoutManager.getChildAt(index);
                if (child != null) {
                    // Page position relative to the current scroll position
                    this.mPageTransformer.transformPage(child, ((float) this.mLayoutManager.getPosition(child)) - ((float) position) + negativeOffset);
                } else {
                    throw new IllegalStateException(String.format(Locale.US, "LayoutManager returned a null child at pos %d/%d while transforming pages", new Object[]{Integer.valueOf(index), Integer.valueOf(this.mLayoutManager.getChildCount())}));
                }
            }
        }
    }

    public ViewPager2.PageTransformer getPageTransformer() {
        return this.mPageTransformer;
    }

    public void setPageTransformer(ViewPager2.PageTransformer transformer) {
        this.mPageTransformer = transformer;
    }
}

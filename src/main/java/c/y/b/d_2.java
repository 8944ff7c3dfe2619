package c.y.b;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.viewpager2.widget.ViewPager2;

import java.util.Locale;

public final class d_2 extends ViewPager2.OnPageChangeCallback {
    public final LinearLayoutManager a;
    public ViewPager2.PageTransformer b;

    @Override
    public void a(int i) {
    }

    @Override
    public void c(int i) {
    }

    public d_2(LinearLayoutManager linearLayoutManager) {
        this.a = linearLayoutManager;
    }

    @Override
    public void onPageScrolled(int position, float offset, int offsetPixels) {
        // With no transformer set, scroll events do nothing here, and a and c are always no-ops.
        if (this.b != null) {
            float negativeOffset = -offset;
            for (int index = 0; index < this.a.K(); index++) {
                View child = this.a.J(index);
                if (child != null) {
                    // Page position relative to the current scroll position
                    this.b.transformPage(child, ((float) this.a.i0(child)) - ((float) position) + negativeOffset);
                } else {
                    // A null child aborts the rest of the pass, and the message reports the index
                    // and the count.
                    throw new IllegalStateException(String.format(Locale.US, "LayoutManager returned a null child at pos %d/%d while transforming pages", new Object[]{Integer.valueOf(index), Integer.valueOf(this.a.K())}));
                }
            }
        }
    }

    public ViewPager2.PageTransformer d() {
        return this.b;
    }

    /**
     * Passing null turns page transformation off.
     */
    public void e(ViewPager2.PageTransformer transformer) {
        this.b = transformer;
    }
}

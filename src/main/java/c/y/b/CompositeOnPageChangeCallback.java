/*
 * Fans each ViewPager2 page-change event out to every callback in mCallbacks, in the order they
 * were added through addOnPageChangeCallback. All three event methods share the same loop and the
 * same failure path, in which a ConcurrentModificationException from the iteration becomes an
 * IllegalStateException through throwCallbackListModifiedWhileInUse.
 */
package c.y.b;

import androidx.viewpager2.widget.ViewPager2;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.List;

public final class CompositeOnPageChangeCallback extends ViewPager2.OnPageChangeCallback {
    /**
     * Public and mutable; add appends, so dispatch follows insertion order, and a callback added
     * twice is called twice per event.
     */
    public final List<ViewPager2.OnPageChangeCallback> mCallbacks;

    public CompositeOnPageChangeCallback(int i) {
        // i only sets the ArrayList's initial capacity, not a limit, so the list grows past it as
        // callbacks are added.
        this.mCallbacks = new ArrayList(i);
    }

    @Override
    public void onPageScrollStateChanged(int i) {
        // A callback that adds or removes callbacks while dispatch is running breaks the
        // iteration, and throwCallbackListModifiedWhileInUse rethrows that as an IllegalStateException.
        try {
            for (ViewPager2.OnPageChangeCallback callback : this.mCallbacks) {
                callback.onPageScrollStateChanged(i);
            }
        } catch (ConcurrentModificationException e) {
            throwCallbackListModifiedWhileInUse(e);
            throw null;
        }
    }

    @Override
    public void onPageScrolled(int position, float offset, int offsetPixels) {
        // Same guard as onPageScrollStateChanged; any other exception from a callback propagates
        // and skips the callbacks after it.
        try {
            for (ViewPager2.OnPageChangeCallback callback : this.mCallbacks) {
                callback.onPageScrolled(position, offset, offsetPixels);
            }
        } catch (ConcurrentModificationException e) {
            throwCallbackListModifiedWhileInUse(e);
            throw null;
        }
    }

    @Override
    public void onPageSelected(int i) {
        try {
            for (ViewPager2.OnPageChangeCallback callback : this.mCallbacks) {
                callback.onPageSelected(i);
            }
        } catch (ConcurrentModificationException e) {
            throwCallbackListModifiedWhileInUse(e);
            throw null;
        }
    }

    public void addOnPageChangeCallback(ViewPager2.OnPageChangeCallback callback) {
        this.mCallbacks.add(callback);
    }

    // Always throws; callers follow it with "throw null" only to satisfy the compiler
    public final void throwCallbackListModifiedWhileInUse(ConcurrentModificationException concurrentModificationException) {
        throw new IllegalStateException("Adding and removing callbacks during dispatch to callbacks is not supported", concurrentModificationException);
    }
}

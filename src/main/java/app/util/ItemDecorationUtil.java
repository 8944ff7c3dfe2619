/*
 * Builds a RecyclerView decoration that keeps a gap around each item and fills that gap with one
 * flat colour. Sizes are given in dp and converted to pixels once, at creation. getItemOffsets
 * reserves the space, and onDraw paints four strips around every visible child.
 */
package app.util;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * List dividers: each item gets the given left/top/right/bottom gaps (dp), painted light grey.
 */
public class ItemDecorationUtil {

    public static RecyclerView.ItemDecoration createDivider(int left, int top, int right, int bottom) {
        // Uses the system display density, not a per-activity context, so every list gets the same
        // scale.
        final float density = Resources.getSystem().getDisplayMetrics().density;
        // The int casts truncate: with density 2.625, a 5 dp gap becomes 13 px, not 13.125.
        final Rect gap = new Rect((int) (left * density), (int) (top * density), (int) (right * density), (int) (bottom * density));
        final Paint paint = new Paint();
        paint.setColor(0xFFE5E5E5);
        return new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // The same pixel gaps are reserved on all four sides of every item, whatever its
                // position.
                outRect.set(gap);
            }

            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                for (int i = 0; i < parent.getChildCount(); i++) {
                    View child = parent.getChildAt(i);
                    int l = child.getLeft(), t = child.getTop(), r = child.getRight(), b = child.getBottom();
                    // The top and bottom strips reach across the side gaps, so the corners are
                    // filled too.
                    c.drawRect(l - gap.left, t - gap.top, r + gap.right, t, paint);
                    c.drawRect(l - gap.left, b, r + gap.right, b + gap.bottom, paint);
                    // The side strips span only the child's own height, since the top and bottom
                    // strips already cover the corners.
                    c.drawRect(l - gap.left, t, l, b, paint);
                    c.drawRect(r, t, r + gap.right, b, paint);
                }
            }
        };
    }
}

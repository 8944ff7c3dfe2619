// Stands in for MagicIndicator's LinePagerIndicator: a line under the selected title that slides to the next one.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.animation.Interpolator;

import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;

public class LinePagerIndicator extends View implements IPagerIndicator {
    public static final int MODE_MATCH_EDGE = 0;
    public static final int MODE_WRAP_CONTENT = 1;
    public static final int MODE_EXACTLY = 2;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mode = MODE_MATCH_EDGE;
    private float lineWidth;
    private final float lineHeight;
    private float left, right;
    private ValueAnimator animator;

    public LinePagerIndicator(Context context) {
        super(context);
        lineHeight = UIUtil.dip2px(context, 3);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    public void setColors(Integer... colors) {
        // Only the first colour is used, whereas the library's LinePagerIndicator blends between
        // the given colours as pages scroll.
        paint.setColor(colors[0]);
        invalidate();
    }

    @Override
    public void onPageSelected(View title, int duration, Interpolator interpolator) {
        float toLeft = title.getLeft(), toRight = title.getRight();
        if (mode == MODE_EXACTLY) {
            float center = (toLeft + toRight) / 2;
            toLeft = center - lineWidth / 2;
            toRight = center + lineWidth / 2;
        } else if (mode == MODE_WRAP_CONTENT) {
            toLeft += title.getPaddingLeft();
            toRight -= title.getPaddingRight();
        }
        if (animator != null) {
            animator.cancel();
        }
        final float fromLeft = left, fromRight = right, endLeft = toLeft, endRight = toRight;
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(duration);
        animator.setInterpolator(interpolator);
        animator.addUpdateListener(a -> {
            float f = (float) a.getAnimatedValue();
            left = fromLeft + (endLeft - fromLeft) * f;
            right = fromRight + (endRight - fromRight) * f;
            invalidate();
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(left, getHeight() - lineHeight, right, getHeight(), paint);
    }
}

/*
 * Lays children out left to right and wraps to a new line when the next child would overflow the
 * width inside the padding. Each onMeasure pass rebuilds the lines list, recording each line's
 * used width and tallest child. onLayout then places the lines top down with verticalSpacing
 * between them and centres each child vertically in its line. With stretchLines on, every line
 * except the last spreads its leftover width evenly over its children and re-measures them.
 */
package com.pridatra.download.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import com.pridatra.download.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义流布局
 */
public class FlowLayout extends ViewGroup {
    public int horizontalSpacing;
    public int verticalSpacing;
    public boolean stretchLines;
    /**
     * Rebuilt by every onMeasure and read by onLayout, so layout depends on a measure pass having
     * run first.
     */
    public List<Line> lines = new ArrayList<>();

    public FlowLayout(Context context) {
        this(context, null);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Defaults are set before the attributes are read, so any value given in XML overrides them.
     */
    public FlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        stretchLines = true;
        initDefaults(context);
        readAttributes(context, attrs);
    }

    public static int getHorizontalSpacing(FlowLayout flowLayout) {
        return flowLayout.horizontalSpacing;
    }

    // 将dp单位的值转换为px单位的值
    public static int dpToPx(Context context, float dpValue) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, context.getResources().getDisplayMetrics());
    }

    /**
     * Indices of the FlowLayout styleable (it also holds Material's FlowLayout attrs): horizontal spacing, stretch flag,
     * vertical spacing. An index left unset keeps the 10dp default or true.
     */
    public final void readAttribute(int attr, TypedArray a) {
        // 0: 水平间距, 2: 垂直间距, 1: 是否拉伸行
        if (attr == R.styleable.FlowLayout_fl_horizontalSpacing) {
            horizontalSpacing = a.getDimensionPixelOffset(attr, horizontalSpacing);
        } else if (attr == R.styleable.FlowLayout_fl_verticalSpacing) {
            verticalSpacing = a.getDimensionPixelOffset(attr, verticalSpacing);
        } else if (attr == R.styleable.FlowLayout_fl_stretch) {
            stretchLines = a.getBoolean(attr, stretchLines);
        }
    }

    public final void readAttributes(Context context, AttributeSet attrs) {
        // With null attrs, as from the one-argument constructor, the array holds no indices and
        // the 10dp defaults stay.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FlowLayout);
        int attrCount = a.getIndexCount();
        for (int i = 0; i < attrCount; i++) {
            int attr = a.getIndex(i);
            readAttribute(attr, a);
        }
        a.recycle();
    }

    public final void initDefaults(Context context) {
        horizontalSpacing = dpToPx(context, 10);
        verticalSpacing = dpToPx(context, 10);
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        int linesCount = lines.size();
        int currentY = getPaddingTop();
        for (int i = 0; i < linesCount; i++) {
            Line line = lines.get(i);
            // The last line is never stretched, so a short final row keeps its children's natural
            // widths.
            if (!stretchLines || i == linesCount - 1) {
                line.layoutViews(false, currentY);
            } else {
                line.layoutViews(true, currentY);
            }

            // Example: with lines of height 40 and 30 and a spacing of 10px, the second line
            // starts at paddingTop + 50.
            currentY += line.maxChildHeight + verticalSpacing;
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measured width is always the spec's size, whatever its mode.
        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        int suggestedHeight = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        lines.clear();
        Line currentLine = new Line(parentWidth);

        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            // A child wider than the whole line still goes alone on a fresh line, because
            // tryAddView accepts the first child of an empty line whatever its width.
            if (!currentLine.tryAddView(child)) {
                lines.add(currentLine);
                currentLine = new Line(parentWidth);
                currentLine.tryAddView(child);
            }
        }

        // 最后一行不会在循环中加入，此处补上
        if (!lines.contains(currentLine)) {
            lines.add(currentLine);
        }

        // Example: lines of height 40, 30 and 20 with a spacing of 10 give 40+10+30+10+20 = 110,
        // before padding is added.
        int expectHeight = 0;
        int linesCount = lines.size();
        for (int i = 0; i < linesCount; i++) {
            expectHeight += lines.get(i).maxChildHeight;
            if (i != linesCount - 1) {
                expectHeight += verticalSpacing;
            }
        }

        int measuredHeight = suggestedHeight;
        // Under EXACTLY the given height is used as is; in any other mode the content height plus
        // vertical padding is reported.
        if (heightMode != MeasureSpec.EXACTLY) {
            expectHeight += getPaddingTop() + getPaddingBottom();
            measuredHeight = expectHeight;
        }

        setMeasuredDimension(parentWidth, measuredHeight);
    }

    /**
     * One row of children; its maxWidth is the parent width minus the horizontal padding.
     */
    public class Line {
        public int maxWidth;
        public List<View> views = new ArrayList<>();
        public int usedWidth;
        public int maxChildHeight;
        public int widthWithChild;

        public Line(int maxWidth) {
            this.maxWidth = maxWidth - getPaddingLeft() - getPaddingRight();
        }

        public boolean tryAddView(View child) {
            boolean success;
            // exceedsWidth comes first in the condition, so it always runs and sets
            // widthWithChild, even for an empty line, which accepts its first child whatever that
            // child's width.
            if (exceedsWidth(child.getMeasuredWidth()) && views.size() > 0) {
                success = false;
            } else {
                views.add(child);
                // Commits the width computed by exceedsWidth, e.g. usedWidth 100, spacing 10 and a
                // 50px child give 160.
                usedWidth = widthWithChild;
                int childMaxHeight = child.getMeasuredHeight();
                maxChildHeight = maxChildHeight >= childMaxHeight ? maxChildHeight : childMaxHeight;
                success = true;
            }
            return success;
        }

        /**
         * Besides answering, it stores the would-be width in widthWithChild for tryAddView to
         * commit. The first child adds no spacing.
         */
        public final boolean exceedsWidth(int childWidth) {
            if (views.size() == 0) {
                widthWithChild = usedWidth + childWidth;
            } else {
                widthWithChild = usedWidth + getHorizontalSpacing(FlowLayout.this) + childWidth;
            }
            return widthWithChild > maxWidth;
        }

        public void layoutViews(boolean shouldStretch, int currentY) {
            int childCount = views.size();
            if (childCount == 0) return;
            int currentX = getPaddingLeft();

            // Leftover width is shared by integer division, so up to childCount-1 pixels stay
            // unused; e.g. 25px over 3 children gives 8 each.
            int availableWidth = maxWidth - usedWidth;
            int extra = availableWidth / childCount;
            for (int i = 0; i < childCount; i++) {
                View child = views.get(i);
                int childWidth = child.getMeasuredWidth();
                int childHeight = child.getMeasuredHeight();

                if (shouldStretch) {
                    childWidth += extra;
                    // The stretched width is written to the layout params as well, but the child
                    // is re-measured only when extra is positive.
                    LayoutParams params = child.getLayoutParams();
                    params.width = childWidth;
                    if (extra > 0) {
                        int widthSpec = MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY);
                        int heightSpec = MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY);
                        child.measure(widthSpec, heightSpec);
                    }
                }

                // Centres the child in its line, rounding half up: a 30px child in a 45px line
                // sits 8px down (7.5 rounded).
                int childDisplayY = currentY + (int) (((double) (maxChildHeight - childHeight) / 2) + 0.5);
                child.layout(currentX, childDisplayY, currentX + childWidth, childDisplayY + childHeight);
                currentX += childWidth + getHorizontalSpacing(FlowLayout.this);
            }
        }
    }
}

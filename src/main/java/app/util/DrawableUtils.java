package app.util;

import android.graphics.drawable.GradientDrawable;

/**
 * Backgrounds for the tag chips of the search pages.
 */
public class DrawableUtils {
    /** A rounded rectangle filled with fillColor and outlined in strokeColor; a width below 1 px gives a hairline. */
    public static GradientDrawable createRoundRectDrawable(int radius, int fillColor, int strokeColor, int strokeWidth) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        // The radius is in pixels and applies to all four corners.
        drawable.setCornerRadius(radius);
        drawable.setColor(fillColor);
        drawable.setStroke(Math.max(strokeWidth, 1), strokeColor);
        return drawable;
    }
}

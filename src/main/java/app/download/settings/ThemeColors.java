package app.download.settings;

/**
 * Colours the code paints with at runtime (tab titles and indicators).
 */
public class ThemeColors {
    /**
     * These are ARGB ints with alpha FF, so they are fully opaque.
     */
    public static int colorPrimary = 0xFF1E88E5;
    public static int colorGray = 0xFF888888;
}

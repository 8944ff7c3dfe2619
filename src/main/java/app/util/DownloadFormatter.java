package app.util;

import java.util.Locale;

/**
 * Texts of the download list: a speed in bytes per second, a remaining time in milliseconds.
 */
public class DownloadFormatter {
    public static String formatSpeed(long bytesPerSecond) {
        if (bytesPerSecond < 1024) return bytesPerSecond + "B/s";
        // 1536 gives 1.5KB/s. Locale.US keeps the decimal mark as a dot.
        if (bytesPerSecond < 1024 * 1024) return String.format(Locale.US, "%.1fKB/s", bytesPerSecond / 1024.0);
        return String.format(Locale.US, "%.1fMB/s", bytesPerSecond / (1024.0 * 1024));
    }

    public static String formatTime(long millis) {
        // A negative time shows as 00:00:00. Hours have no cap: 360000000 ms gives 100:00:00.
        long seconds = Math.max(0, millis / 1000);
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }
}

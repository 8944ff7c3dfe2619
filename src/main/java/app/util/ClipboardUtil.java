package app.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * Reads and writes plain text on the system clipboard.
 */
public class ClipboardUtil {
    public static boolean hasClipboardText(Context context) {
        CharSequence text = getClipboardText(context);
        // Empty text counts the same as no text.
        return text != null && text.length() > 0;
    }

    /** The first clip item as text, or null when the clipboard is empty. */
    public static CharSequence getClipboardText(Context context) {
        ClipData clip = manager(context).getPrimaryClip();
        if (clip == null || clip.getItemCount() == 0) {
            return null;
        }
        // coerceToText turns a URI or intent item into text, so a clip that is not text still
        // gives a string.
        return clip.getItemAt(0).coerceToText(context);
    }

    public static void copy(Context context, String text) {
        manager(context).setPrimaryClip(ClipData.newPlainText("text", text));
    }

    public static void copyToClipboard(Context context, String text) {
        // This does the same as copy.
        copy(context, text);
    }

    private static ClipboardManager manager(Context context) {
        return (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
    }
}

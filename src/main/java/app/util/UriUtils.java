package app.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * File path behind a content Uri, as the media store records it.
 */
public class UriUtils {
    public static String getRealPath(Context context, Uri uri) {
        // A null cursor is allowed here; try-with-resources skips closing it.
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            // With no row it falls back to the Uri's own path; a row whose DATA column is null
            // yields null.
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : uri.getPath();
        }
    }
}

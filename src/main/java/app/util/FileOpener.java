package app.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.Locale;

/**
 * Opens a local file in another app, through a chooser.
 */
public class FileOpener {

    /** Offers the apps that view the file's mime type. */
    public static void open(Activity activity, String path) {
        String ext = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(new File(path)).toString()).toLowerCase(Locale.ROOT);
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        start(activity, path, type == null ? "*/*" : type, "打开方式");
    }

    /** Offers the video players; path is a play mode's address, a path or a file:// URL. */
    public static void openWithPlayer(Activity activity, String path) {
        start(activity, path.startsWith("file://") ? path.substring(7) : path, "video/*", "选择播放器");
    }

    private static void start(Activity activity, String path, String type, String title) {
        // This needs a FileProvider with authority "<package>.fileprovider" whose paths cover the
        // file. Otherwise getUriForFile throws IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", new File(path));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, type);
        // This lets the chosen app read the content URI without storage permission.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, title));
    }
}

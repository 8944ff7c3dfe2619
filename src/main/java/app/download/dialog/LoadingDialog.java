package app.download.dialog;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * A plain progress dialog shown while a magnet or torrent is being resolved. One at a time.
 */
public class LoadingDialog {
    private static ProgressDialog dialog;

    public static void show(Activity activity, String message) {
        // The old dialog is closed first, even when no new one can be shown, so at most one
        // exists.
        dismiss();
        // A finishing activity cannot show a new window, so nothing is shown and the dialog stays
        // null.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        dialog = new ProgressDialog(activity);
        dialog.setMessage(message);
        dialog.setCancelable(false);
        dialog.show();
    }

    public static void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}

/*
 * Shows short toasts with the application context. Each call is posted to the main looper, so it
 * may come from any thread.
 */
package app.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.e4a.runtime.android.E4Aapplication;

/**
 * Short toast with the application context; callable from any thread.
 */
public class ToastUtil {
    public static void show(final String message) {
        // Toasts have to be shown from a looper thread; posting to the main looper meets that for
        // background callers.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(E4Aapplication.getAppContext(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }
}

package com.pridatra.download;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.PixelCopy;
import android.view.View;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** The device's part under Robolectric: storage with a size, and time passing on the main looper. */
public final class Host {
    private Host() {
    }

    /** Gives the external storage and the app's files dir a size (4 GB, half of it free). */
    public static void storage() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // ShadowStatFs uses 4096-byte blocks, so 1<<20 blocks is 4 GiB and 1<<19 free and
        // available blocks is 2 GiB.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
        ShadowStatFs.registerStats(app.getExternalFilesDir(null), 1 << 20, 1 << 19, 1 << 19);
    }

    /** The user grants the storage permissions that the app asks for. */
    public static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * The app's process ends after a test: its endless loops (the download list's storage monitor, the
     * settings popup's refresh) stop, and its static state (preferences, queued tasks, battery and
     * network state) goes with it.
     */
    @SuppressWarnings("deprecation")
    public static void endProcess() {
        // Clearing the instance makes the next test build fresh preferences.
        app.util.SpHelper.instance = null;
        app.download.DownloadEngine.getInstance().pendingTasks.clear();
        // Resets to full battery and Wi-Fi on for the next test.
        app.download.settings.AppSettings.batteryLevel = 100;
        app.download.settings.AppSettings.wifiConnected = true;
        // The "$" prefixes match the inner and anonymous classes where those loops run.
        // Thread.stop ends them without their cooperation, hence the deprecation suppression.
        for (Thread thread : threadsRunning("app.download.fragment.DownloadFragment$", "com.pridatra.download.popup.SettingsPopup$")) {
            thread.stop();
        }
    }

    /** The other threads that are running code of a class whose name starts with one of the prefixes. */
    public static List<Thread> threadsRunning(String... classPrefixes) {
        List<Thread> found = new ArrayList<>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            for (StackTraceElement frame : thread.getStackTrace()) {
                // The current thread is never listed, so a caller cannot stop itself.
                if (thread != Thread.currentThread() && Arrays.stream(classPrefixes).anyMatch(frame.getClassName()::startsWith)) {
                    found.add(thread);
                    // One matching frame is enough, and the break keeps each thread in the list
                    // only once.
                    break;
                }
            }
        }
        return found;
    }

    /** What the activity's window shows, as PixelCopy reads it (under GraphicsMode NATIVE). */
    public static Bitmap screen(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // Bitmap.createBitmap rejects a zero width or height, which a window that has not been
        // laid out has, so each side is at least 1.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        PixelCopy.request(activity.getWindow(), bitmap, code -> { }, new Handler(Looper.getMainLooper()));
        // Lets the copy request posted to the main looper complete before the bitmap is returned;
        // the result code is ignored.
        run(10);
        return bitmap;
    }

    /** Lets the main looper run for the given time. */
    public static void run(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}

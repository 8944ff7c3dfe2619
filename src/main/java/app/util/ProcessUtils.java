/*
 * Tells whether the calling process is the one whose name equals the package name. It looks up
 * this process by its pid in the ActivityManager list.
 */
package app.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import java.util.List;

public class ProcessUtils {

    /**
     * True when the calling process is the app's main process (named like the package).
     */
    public static boolean isMainProcess(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                // Only the entry for this process's pid decides the answer; the other processes
                // are skipped.
                if (info.pid == Process.myPid()) {
                    // A secondary process such as "<package>:remote" fails this exact name
                    // comparison.
                    return context.getPackageName().equals(info.processName);
                }
            }
        }
        // Also reached when the list is null or holds no entry with this pid.
        return false;
    }
}

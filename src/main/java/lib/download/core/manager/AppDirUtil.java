package lib.download.core.manager;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppDirUtil {

    /**
     * The label of the installed package, or the package name if it cannot be read.
     */
    public static String getAppName(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            // Flag 0 asks for no extra metadata.
            return pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0)).toString();
        } catch (PackageManager.NameNotFoundException e) {
            // A package not installed falls back to its own name.
            return packageName;
        }
    }
}

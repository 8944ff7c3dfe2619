package init;

import android.app.Application;

import com.blankj.utilcode.util.Utils;

public class SdkInitializer {

    /**
     * Hands the application to AndroidUtilCode, whose helpers (SD card, image, intent) use it.
     */
    public static void init(Application application) {
        // Needs to run before any AndroidUtilCode helper is used.
        Utils.init(application);
    }
}

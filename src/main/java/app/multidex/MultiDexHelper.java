package app.multidex;

import android.content.Context;

public class MultiDexHelper {

    /**
     * Nothing to do: from API 21 (the app's minimum) the runtime loads every dex file itself.
     */
    public static void install(Context context) {
    }
}

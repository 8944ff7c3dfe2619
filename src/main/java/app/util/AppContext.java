package app.util;

import android.app.Activity;
import android.content.Context;

/**
 * Holds the activity in front, set by each activity's onCreate/onNewIntent.
 */
public class AppContext {
    /**
     * This is not cleared when the activity ends. It is replaced only by the next init.
     */
    public static Activity current;

    public static void init(Activity activity) {
        current = activity;
    }

    public static Context get() {
        return current;
    }

    /** The activity to return to from the given launch context: the context itself when it is an activity. */
    public static Activity getNextActivity(Context context) {
        if (context instanceof Activity) {
            return (Activity) context;
        }
        // Otherwise the front activity is returned, which is null before any init.
        return current;
    }
}

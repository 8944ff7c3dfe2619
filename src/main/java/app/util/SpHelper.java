/*
 * Static wrapper around one private SharedPreferences file. init must run first, since getPref and
 * putPref read the static prefs. Both choose a typed accessor from the simple class name of the
 * value or default, and any other type is stored as a Gson JSON string, so reading it needs a
 * default of the same class.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

public class SpHelper {

    /**
     * Writes the static prefs field, so each construction replaces the file used by all static
     * calls.
     */
    public SpHelper(Context context, String spName) {
        prefs = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
    }

    public static SpHelper instance;
    public static SharedPreferences prefs;

    public static void init(Context context, String spName) {
        // Only the first call takes effect; a later call with another file name is ignored.
        if (instance == null) {
            instance = new SpHelper(context, spName);
        }
    }

    // Reads a value of the default value's type; other types are stored as JSON
    public static Object getPref(String prefName, Object defaultVal) {
        Object retval = null;
        // A null default throws here, outside the try. The type comes from the default, so an
        // Integer default calls getInt.
        String type = defaultVal.getClass().getSimpleName();
        // Any failure, such as a key stored as a Long but read with an Integer default, or prefs
        // not yet set by init, returns the default.
        try {
            switch (type) {
                case "Boolean":
                    retval = prefs.getBoolean(prefName, (Boolean) defaultVal);
                    break;
                case "Long":
                    retval = prefs.getLong(prefName, (Long) defaultVal);
                    break;
                case "Integer":
                    retval = prefs.getInt(prefName, (Integer) defaultVal);
                    break;
                case "Float":
                    retval = prefs.getFloat(prefName, (Float) defaultVal);
                    break;
                case "String":
                    retval = prefs.getString(prefName, (String) defaultVal);
                    break;
                default:
                    Gson gson = new Gson();
                    String jsonStr = prefs.getString(prefName, "");
                    if (jsonStr.equals("") || jsonStr.length() <= 0) {
                        retval = defaultVal;
                    } else {
                        // Generic type parameters are not kept; the JSON is parsed into the
                        // default's runtime class.
                        retval = gson.fromJson(jsonStr, defaultVal.getClass());
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            retval = defaultVal;
        }
        return retval;
    }

    public static boolean putPref(String prefName, Object val) {
        // true only means the editor accepted the value. apply writes in the background, and it
        // still runs when the switch failed.
        boolean retval = false;
        // Runs before the try, so calling this before init throws NullPointerException instead of
        // returning false.
        SharedPreferences.Editor editor = prefs.edit();
        String type = val.getClass().getSimpleName();
        try {
            switch (type) {
                case "Boolean":
                    editor.putBoolean(prefName, (Boolean) val);
                    break;
                case "Long":
                    editor.putLong(prefName, (Long) val);
                    break;
                case "Integer":
                    editor.putInt(prefName, (Integer) val);
                    break;
                case "Float":
                    editor.putFloat(prefName, (Float) val);
                    break;
                case "String":
                    editor.putString(prefName, (String) val);
                    break;
                default:
                    Gson gson = new Gson();
                    // Types without a case are saved as JSON; a Double 1.5 is stored as the string
                    // "1.5" and read back by getPref with a Double default.
                    editor.putString(prefName, gson.toJson(val));
                    break;
            }
            retval = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        editor.apply();
        return retval;
    }

}

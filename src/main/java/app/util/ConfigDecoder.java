package app.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

/**
 * Decodes the update index's body when it is sent encoded: Base64 of the UTF-8 JSON text.
 */
public class ConfigDecoder {

    public static String decode(String body) throws UnsupportedEncodingException {
        // Text that is not valid Base64 makes Base64.decode throw IllegalArgumentException.
        return new String(Base64.decode(body.trim(), Base64.DEFAULT), "UTF-8");
    }
}

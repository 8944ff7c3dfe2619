/*
 * Wraps a JNI encrypt call from the flashapp native library, turning null inputs into empty
 * strings and the returned bytes into a String.
 */
package com.norvetra.download;

public class EncryptHelper {
    public static native byte[] native_encrypt(int type, String s1, String s2, String s3, boolean flag);

    public static String encrypt(int type, String s1, String s2, String s3) {
        // The bytes are decoded with the platform default charset, which is UTF-8 on Android.
        return new String(native_encrypt(type, nullToEmpty(s1), nullToEmpty(s2), nullToEmpty(s3), false));
    }

    public static String nullToEmpty(String str) {
        return str == null ? "" : str;
    }

    static {
        // Catching Error as well as Exception keeps a failed load from breaking class
        // initialization; native_encrypt would then throw UnsatisfiedLinkError when it is called.
        try {
            System.loadLibrary("flashapp");
        } catch (Exception ex) {
            ex.printStackTrace();
        } catch (Error error) {
            error.printStackTrace();
        }
    }
}

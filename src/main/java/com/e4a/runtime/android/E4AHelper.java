/*
 * Declares JNI entry points into the native library named encrypt, which the static block loads
 * when the class is first used. The add methods return an int, and stopTask, getTaskInfo and
 * getPlayUrl take an int task ID.
 */
package com.e4a.runtime.android;

public class E4AHelper {
    static{
        // Unlike EncryptHelper, a load failure is not caught here, so the Error escapes and the
        // class fails to initialize.
        System.loadLibrary("encrypt");

    }
    public static native int addHttpTask(
            String url, String savePath, String name, String referer, boolean enabled, int wretry, String cookie);
    public static native int addTorrentTask(
            String torrentPath, String savePath, int[] selectedFiles, String userAgent);
    public static native int addMagnetTask(
            String magnetUri,  String savePath, String name, String userAgent);
    public static native int addEd2kTask(
            String url, String savePath, String name, String userAgent);
    public static native void stopTask(int taskId);
    public static native byte[] decodeByRSA(byte[] buf);
    public static native String getInfoFromTorrentFile(String torrent);
    public static native String getTaskInfo(int taskId);
    public static native String getPlayUrl(int taskId, int fileIndex, String ipString);
    /**
     * E4Aapplication.initComponents calls this with a device ID, two empty strings and
     * AppSettings.dataDir.
     */
    public static native int init( String pluginDir, String pluginName, String mPkgName, String downPath);
    public static native String checkAndConvertToUtf8(byte[] utf8bytes);
}

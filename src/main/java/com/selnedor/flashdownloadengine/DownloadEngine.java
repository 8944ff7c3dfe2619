/*
 * Declares the JNI interface of a native download engine, covering task creation, task queries,
 * play URLs and tracker announce lists. It also relays strings to Java: dispatchMessage forwards
 * each one to the single registered Listener. No static block here loads a library, so any native
 * call throws UnsatisfiedLinkError unless the library is already loaded in the process.
 */
package com.selnedor.flashdownloadengine;

public class DownloadEngine {
    /**
     * Holds one listener at a time; setListener replaces any earlier one, and passing null turns
     * dispatching off.
     */
    private static Listener listener;

    public static void dispatchMessage(String message) {
        // With no listener set, the message is dropped without any error.
        if (listener != null) {
            listener.onMessage(message);
        }
    }

    public static void setListener(Listener l) {
        listener = l;
    }

    public static native int addEd2kTask(String link, String torrents, String downloadPath, String debug);

    public static native int addHttpTask(String torrents, String downloadPath, String mobile, String disabled, boolean path, int debug, String extra);

    public static native int addMagnetTask(String torrents, String downloadPath, String mobile, String marker);

    public static native int addTorrentTask(String torrents, String downloadPath, int[] filesVersion, String filesChecksum);

    public static native String base32MagnetToHex(String magnet);

    public static native String checkAndConvertToUtf8(byte[] bytes);

    public static native int checkTaskErrorReason(int version, int files);

    public static native int deleteUrl(String downloadPath);

    public static native int destroy();

    public static native String getAnnounceList();

    public static native String getBtSubTaskInfo(int debug, int version);

    public static native String getDownRangeList(int debug, int version);

    public static native String getInfoFromTorrentFile(String torrentPath);

    public static native String getPlayUrl(int taskId, int fileIndex, String hostPort);

    public static native String getTaskInfo(int taskId);

    public static native int init(String downloadPath, String checksum, String marker, String version);

    public static native String rwsc(String s1, String s2);

    public static native void stopTask(int taskId);

    public static native void updateAnnounceList(String torrents);

    public static native int updateTorrentTaskIndex(int debug, int[] filesVersion);

    /**
     * Receives each message passed to dispatchMessage, on the thread that called it.
     */
    public interface Listener {
        void onMessage(String message);
    }
}

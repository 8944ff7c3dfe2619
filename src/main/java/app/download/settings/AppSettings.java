package app.download.settings;

import android.content.Context;
import android.os.Environment;

import java.io.File;

import app.util.SpHelper;

/**
 * The app's settings: folders derived at start-up, values the update index fills in, and the
 * user's choices, which persist through SpHelper. It is also the store the download service
 * writes the battery level and the Wi-Fi state to.
 */
public class AppSettings {

    // Folders, set by init
    public static String externalStorageRoot = "";
    public static String dataDir = "";
    public static String torrentDir = "";
    public static String shareDir = "";

    // Filled from the server's answers (MainActivity.checkForUpdate) or given to the cast SDK
    public static String indexUrl = "https://api.download.example/index.php";
    public static String tempDir = "";
    public static String cacheDir = "";
    public static String logDir = "";
    public static String imageDir = "";
    public static String appId = "";
    public static String apiKey = "";

    public static int maxRetryCount = 3;
    public static int maxTaskCount = 5;
    public static boolean smartDownloadEnabled = false;

    // Written by the download service's receiver
    public static int batteryLevel = 100;
    public static boolean wifiConnected = true;

    public static String mobileNetworkPauseMessage = "当前为移动网络，已设置移动网络下暂停下载";
    public static String lowBatteryPauseMessage = "电量低于20%，已设置低电量暂停下载";

    /**
     * Derives the folders from the external storage and the app's external files dir, and points
     * the index address at the stand-in server when download.server is set. Needs SpHelper.init.
     */
    public static void init(Context context) {
        // Every folder ends in "/" so that names can be appended to it directly.
        externalStorageRoot = Environment.getExternalStorageDirectory().getPath() + "/";
        File files = context.getExternalFilesDir(null);
        // getExternalFilesDir gives null when external storage is unavailable. The internal files
        // dir is used then.
        dataDir = (files != null ? files : context.getFilesDir()).getPath() + "/";
        torrentDir = dataDir + "torrent/";
        shareDir = dataDir + "share/";
        // The results of mkdirs are not checked. A folder that already exists is left as it is.
        new File(torrentDir).mkdirs();
        new File(shareDir).mkdirs();
        // This reads SpHelper, which is why SpHelper.init has to run first.
        new File(getCustomDownloadSavePath()).mkdirs();
        // This is rewritten only here, so a download.server set after init leaves indexUrl
        // unchanged.
        indexUrl = remote(indexUrl);
    }

    /**
     * Returns url with its scheme, host and port replaced by the system property download.server
     * when that is set, else url unchanged.
     */
    public static String remote(String url) {
        String server = System.getProperty("download.server");
        if (server == null || server.isEmpty() || url == null) {
            return url;
        }
        int hostStart = url.indexOf("://");
        int pathStart = hostStart < 0 ? -1 : url.indexOf('/', hostStart + 3);
        return server + (pathStart < 0 ? "" : url.substring(pathStart));
    }

    public static int getCurrentDownloadCount() {
        // With nothing stored, this returns 3.
        return (Integer) SpHelper.getPref("CurrentDownloadCount", 3);
    }

    public static void setCurrentDownloadCount(int count) {
        SpHelper.putPref("CurrentDownloadCount", count);
    }

    public static String getCustomDownloadSavePath() {
        // With nothing stored, this returns the public Downloads folder, ending in "/".
        return (String) SpHelper.getPref("CustomDownloadSavePath",
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath() + "/");
    }

    /**
     * Stores path (with a trailing "/") if it is, or can be made, a writable folder.
     */
    public static boolean setCustomDownloadSavePath(String path) {
        File dir = new File(path);
        // A path that names an existing file fails, because isDirectory is false and mkdirs cannot
        // create it.
        if (!(dir.isDirectory() || dir.mkdirs()) || !dir.canWrite()) {
            return false;
        }
        // The path is stored with a trailing "/", matching the other folders here.
        return SpHelper.putPref("CustomDownloadSavePath", path.endsWith("/") ? path : path + "/");
    }

    public static String getSearchUrlName() {
        return (String) SpHelper.getPref("SearchUrlName", "");
    }

    public static void setSearchUrlName(String name) {
        SpHelper.putPref("SearchUrlName", name);
    }

    public static boolean isDownloadCompleteStatusBarNotify() {
        return (Boolean) SpHelper.getPref("DownloadCompleteStatusBarNotify", true);
    }

    public static void setDownloadCompleteStatusBarNotify(boolean notify) {
        SpHelper.putPref("DownloadCompleteStatusBarNotify", notify);
    }

    public static boolean isDownloadCompleteTinkleNotify() {
        return (Boolean) SpHelper.getPref("DownloadCompleteTinkleNotify", true);
    }

    public static void setDownloadCompleteTinkleNotify(boolean notify) {
        SpHelper.putPref("DownloadCompleteTinkleNotify", notify);
    }

    public static boolean isLowBatteryPause() {
        return (Boolean) SpHelper.getPref("LowBatteryPause", true);
    }

    public static void setLowBatteryPause(boolean pause) {
        SpHelper.putPref("LowBatteryPause", pause);
    }

    public static boolean isMobileNetworkPause() {
        return (Boolean) SpHelper.getPref("MobileNetworkPause", false);
    }

    public static void setMobileNetworkPause(boolean pause) {
        SpHelper.putPref("MobileNetworkPause", pause);
    }

    /** True while a pause rule holds: mobile network without wifi, or a battery at 20% or less. */
    public static boolean isAutoPaused() {
        // && binds tighter than ||, so this is (mobile pause and no Wi-Fi) or (battery pause and
        // level <= 20).
        return isMobileNetworkPause() && !wifiConnected || isLowBatteryPause() && batteryLevel <= 20;
    }
}

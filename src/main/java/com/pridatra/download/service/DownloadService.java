/*
 * Runs as a foreground service that other components bind to. Its binder turns magnet, torrent,
 * thunder, ed2k, ftp and http requests into E4AHelper tasks and reads their progress back through
 * ThunderDecoder. On creation it installs a crash handler, shows the ongoing notification,
 * initialises DownloadEngine and registers a receiver for battery and connectivity broadcasts.
 * That receiver pauses or resumes the list held by MainActivity's current DownloadFragment, using
 * the status codes 111 and 222 to mark why a task was paused. The static taskMap tracks magnet
 * tasks by hash, so adding the same magnet again stops the earlier task first.
 */
package com.pridatra.download.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.BatteryManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.e4a.runtime.android.E4AHelper;
import com.e4a.runtime.android.E4Aapplication;
import com.pridatra.download.activity.MainActivity;

import app.torrent.CryptoConfig;
import app.download.fragment.DownloadFragment;
import lib.download.core.manager.AppDirUtil;
import app.download.DownloadEngine;
import app.download.model.DownloadTask;
import app.download.settings.AppSettings;
import app.util.MagnetUtil;
import app.util.NetworkUtil;
import lib.thunder.core.ThunderDecoder;
import lib.thunder.core.model.TaskInfo;

import java.util.HashMap;
import java.util.List;

public class DownloadService extends Service {

    /**
     * Maps a magnet hash to the task id it was last started under. Only addMagnetTask writes to
     * it, and it is static, so every binder and every service instance in the process sees the
     * same map.
     */
    public static HashMap<String, Integer> taskMap = new HashMap<>();


    /**
     * Hands out the shared map itself, so changes the caller makes show up in addMagnetTask's
     * duplicate check.
     */
    public static HashMap getTaskMap() {
        return taskMap;
    }

    /**
     * Every onBind returns this one instance, so all bound clients share the same binder.
     */
    public DownloadBinder mBinder = new DownloadBinder();
	public BroadcastReceiver networkReceiver;

    /**
     * Client-facing API returned by onBind. The add methods return E4AHelper's long task ids,
     * while the query and stop methods take those ids as int.
     */
    public class DownloadBinder extends Binder {
        public String getUrl(String url) {
            return url;
        }

        /**
         * Returns at once. If the callback is not null, it runs later on the main thread, once the
         * config request on the worker thread has finished.
         */
        public void fetchConfig(final DownloadCallback callback) {
            Thread thread = new Thread(new FetchConfigTask(this, callback));
            thread.start();
        }

        /**
         * The extracted hash, not the full link, is both the map key and what E4AHelper receives,
         * so two links that yield the same hash count as one task. Example: if the hash already
         * maps to task 5, task 5 is stopped, its entry is dropped and the new id is stored in its
         * place.
         */
        public long addMagnetTask(String magnet, String savePath, String name) {
            String hash = MagnetUtil.extractHash(magnet);
            if (taskMap.containsKey(hash)) {
                Integer oldTaskId = taskMap.get(hash);

                // 停止并移除任务
                E4AHelper.stopTask(oldTaskId);
                taskMap.remove(hash);
            }

            // Each add call passes the current CryptoConfig.encrypt() value, so a fetchConfig that
            // succeeded earlier affects every task added after it.
            long taskId = E4AHelper.addMagnetTask(hash, savePath, name, CryptoConfig.encrypt());
            // The long id is narrowed to int, matching the int ids that stopTask and the query
            // methods take.
            taskMap.put(hash, (int)taskId);

            return taskId;
        }

        /**
         * Only the single file at index inside the torrent is selected for download.
         */
        public long addTorrentTask(String torrentPath, int index, String savePath) {
            return E4AHelper.addTorrentTask(torrentPath, savePath, new int[]{index}, CryptoConfig.encrypt());
        }

        public long addUrlTask(String url, String savePath) throws Exception {

            // The name is taken from the link as given; only when that yields an empty name is it
            // taken again from the decoded link.
            String rawName = ThunderDecoder.getNameFromUrl(url);
            String decodedUrl = url;
            if (url.startsWith("thunder://")) {
                decodedUrl = ThunderDecoder.decodeThunderUrl(url);
            }
            String name = TextUtils.isEmpty(rawName) ? ThunderDecoder.getNameFromUrl(decodedUrl) : rawName;
            if (decodedUrl.startsWith("ed2k://")) {
                return E4AHelper.addEd2kTask(decodedUrl, savePath, name, CryptoConfig.encrypt());
            } else if (decodedUrl.startsWith("ftp://") || decodedUrl.startsWith("http://") || decodedUrl.startsWith("https://")) {
                return E4AHelper.addHttpTask(decodedUrl, savePath, name, "", false, 64, CryptoConfig.encrypt());
            } else {
                throw new Exception("url illegal.");
            }
        }

        public DownloadService getService() {
            return DownloadService.this;
        }

        /**
         * Each of the three progress queries fetches a fresh TaskInfo and answers 0 when
         * ThunderDecoder returns none, so a 0 cannot tell missing info apart from no progress.
         */
        public long getDownloaded(int taskId) {
            TaskInfo taskInfo = ThunderDecoder.getTaskInfo(taskId);
            return taskInfo != null ? taskInfo.downSize : 0;
        }

        public long getTotal(int taskId) {
            TaskInfo taskInfo = ThunderDecoder.getTaskInfo(taskId);
            return taskInfo != null ? taskInfo.fileSize : 0;
        }

        public long getSpeed(int taskId) {
            TaskInfo taskInfo = ThunderDecoder.getTaskInfo(taskId);
            return taskInfo != null ? taskInfo.speed : 0;
        }

        public String getPlayUrl(int taskId, int index, String hostPort) {
            return E4AHelper.getPlayUrl(taskId, index, hostPort);
        }

        public String toFileUrl(String path) {
            return "file://" + path;
        }

        /**
         * The magnet link of a local .torrent file, which is the url its tasks are stored under.
         */
        public String getMagnetLink(String torrentPath) {
            return app.torrent.TorrentHelper.getMagnetLink(torrentPath);
        }

        /**
         * Lets another app's player read the file.
         */
        public boolean prepareFile(String path) {
            // The false argument grants read access to every user, not only the owner; the result
            // is false when the permission could not be changed.
            return new java.io.File(path).setReadable(true, false);
        }

        public String getFileName(String path) {
            return ThunderDecoder.getFileInfo(path).name;
        }
        public TaskInfo getTaskInfo(int taskid) {
            // Returns the TaskInfo as is, so callers must handle the null case that the three
            // queries above turn into 0.
            return ThunderDecoder.getTaskInfo(taskid);
        }

        public void stopTask(int id){
            // Leaves taskMap untouched, so the hash keeps pointing at the stopped id until
            // addMagnetTask replaces it.
            E4AHelper.stopTask(id);
        }
    }

    public DownloadService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();


        // Hook住java的崩溃异常
        final Thread.UncaughtExceptionHandler appHandler = Thread.getDefaultUncaughtExceptionHandler();
        // The previous default handler is captured before the swap, so crashes on the main thread
        // can still be passed on to it.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            // An uncaught exception on a worker thread is swallowed from here on and does not end
            // the process; one on the main thread, whose loop it has ended, goes on to the
            // application's handler.
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                // 忽略未捕获的异常
                if (t == Looper.getMainLooper().getThread() && appHandler != null) appHandler.uncaughtException(t, e);
            }
        });

        // 显示通知
        startForegroundNotification();

        // 初始化下载服务
        DownloadEngine
                .getInstance()
                .init(this);

        // 注册网络变换广播
        registerNetworkReceiver();
    }

    /**
     * 注册网络变换、充电状态变换广播
     */
    public void registerNetworkReceiver() {
        // Battery and connectivity events update AppSettings and then resume or pause tasks.
        // Status 111 marks a low-battery pause and 222 a mobile-network pause; resumeAutoTasks
        // only restarts tasks carrying one of these two codes.
        networkReceiver = new BroadcastReceiver() {
            // Each branch stores the new reading in AppSettings before acting, so AppSettings
            // holds the latest state when resumeAutoTasks consults isAutoPaused.
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {

                    // 充电状态,无用
                    int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
                    // 电池相对容量
                    int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                    // 当前的电池温度
                    int temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);

                    // A missing EXTRA_LEVEL reads as 0, which counts as low. A level above 20
                    // tries to resume tasks. At 20 or below, tasks pause only when the low-battery
                    // setting is on; for example, level 20 with the setting off does nothing.
                    AppSettings.batteryLevel = level;

                    // 尝试恢复任务
                    if (level > 20) {
                        resumeAutoTasks();
                    } else {
                        if (AppSettings
                                .isLowBatteryPause()) {
                            // 低电量暂停
                            pauseTasks(111);
                        }
                    }
                } else if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                    // Losing wifi pauses tasks with code 222 only when the mobile-network setting
                    // is on. Regaining wifi calls resumeAutoTasks, whose isAutoPaused check can
                    // still keep tasks paused.
                    boolean wifiConnected = NetworkUtil
                            .isWifiConnected(context);

                    AppSettings.wifiConnected = wifiConnected;

                    // 尝试恢复任务
                    if (wifiConnected) {
                        resumeAutoTasks();
                    } else {
                        if (AppSettings
                                .isMobileNetworkPause()) {
                            // 移动网络暂停
                            pauseTasks(222);
                        }

                    }
                }
            }
        };

        // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current
        // battery state straight away instead of waiting for the next change.
        IntentFilter intentFilter = new IntentFilter();
        // 监听电池变化
        intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        // 监听网络变化
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

        registerReceiver(networkReceiver, intentFilter);

    }

    /**
     * Clearing the field lets a second call, such as onDestroy after an earlier manual call, skip
     * the unregister.
     */
    public void unregisterNetworkReceiver() {
        if (networkReceiver != null) {
            unregisterReceiver(networkReceiver);
            networkReceiver = null;
        }
    }

    // 前台通知，用于提高服务优先级
    public void startForegroundNotification() {

        Intent notificationIntent = new Intent(this, MainActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent for this intent with request code
        // 0, and SINGLE_TOP reuses MainActivity when it is already on top.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent,
                PendingIntent.FLAG_CANCEL_CURRENT);


        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        Notification notification = null;
        // Android O and later need a notification channel. Its sound is cleared so the ongoing
        // notice posts silently, and creating a channel whose id already exists does not add a
        // second one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "download_service_id";
            String channelName = "download_service_name";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
            channel.setSound(null, null);
            mNotificationManager.createNotificationChannel(channel);
            notification = new Notification.Builder(this)
                    .setChannelId(channelId)
                    .setContentTitle(AppDirUtil.getAppName(E4Aapplication.getAppContext(), E4Aapplication.getAppContext().getPackageName()) + "正在后台运行")
                    .setContentText("高速下载引擎运行中")
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(false)
                    .setOngoing(true)
                    .setSmallIcon(getApplicationInfo().icon)
                    .build();
        } else {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
            builder.setContentTitle(AppDirUtil.getAppName(E4Aapplication.getAppContext(), E4Aapplication.getAppContext().getPackageName()) + "正在后台运行");
            builder.setContentText("高速下载引擎运行中");
            builder.setContentIntent(pendingIntent);
            builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
            builder.setAutoCancel(false);//点击是否消除状态栏图标
            builder.setOngoing(true);//设为一个正在进行的通知。它们通常是指那些正在执行一些后台任务的事情，例如一个文件的下载，或与远程文件服务器的连接，不能关闭通知
            builder.setSmallIcon(getApplicationInfo().icon);
            notification = builder.build();
        }

        // startForeground needs a non-zero notification id; the same notification stays shown
        // while the service runs in the foreground.
        startForeground(10001, notification);
    }

    /**
     * Works only while a download fragment is shown; with none it does nothing, so no task is
     * resumed. Nothing is resumed while the other pause rule still holds.
     */
    public void resumeAutoTasks() {
        if (AppSettings.isAutoPaused()) return;
        List<DownloadTask> downloadingTaskList;
        // 恢复任务
        DownloadFragment currentDownloadFragment = MainActivity.getCurrentDownloadFragment();
        if (currentDownloadFragment != null) {
            downloadingTaskList = currentDownloadFragment
                    .getDownloadingTaskList();

            for (int j = 0; j < downloadingTaskList.size(); j++) {
                DownloadTask task = downloadingTaskList.get(j);
                int statusCode = task.getStatusCode();
                switch (statusCode) {
                    // 因移动网络或低电量而暂停的任务
                    case 222:
                    case 111:
                        // A task resumes whichever condition paused it, so a task paused for low
                        // battery also resumes when wifi comes back, as long as isAutoPaused is
                        // false.
                        DownloadEngine
                                .getInstance()
                                .addTask(task);
                        break;
                }
            }
        }
    }

    /**
     * Does nothing when no download fragment is shown. Tasks in status 1, 666 or 777 are passed to
     * DownloadEngine.removeTask along with the reason code (111 from the battery branch, 222 from
     * the connectivity branch). Tasks in any other status, including ones already paused, are left
     * as they are.
     */
    public void pauseTasks(int reason) {
        List<DownloadTask> downloadingTaskList;
        // 暂停任务
        DownloadFragment currentDownloadFragment = MainActivity.getCurrentDownloadFragment();
        if (currentDownloadFragment != null) {
            downloadingTaskList = currentDownloadFragment
                    .getDownloadingTaskList();

            for (int j = 0; j < downloadingTaskList.size(); j++) {
                DownloadTask task = downloadingTaskList.get(j);

                // 暂停正在下载的任务
                switch (task.getStatusCode()) {
                    case 1:
                    case 666:
                    case 777:
                        DownloadEngine
                                .getInstance()
                                .removeTask(task, reason);
                        break;
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Pairs with the registerReceiver call in onCreate so the receiver does not outlive the
        // service.
        unregisterNetworkReceiver();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * FetchConfigTask calls these through SuccessRunnable and FailureRunnable posted to the main
     * looper, so both run on the main thread.
     */
    public interface DownloadCallback {
        void onSuccess();
        void onFailure();
    }
}

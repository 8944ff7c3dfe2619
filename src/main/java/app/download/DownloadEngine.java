/*
 * Keeps downloads moving by polling a background engine through the application's binder once a
 * second, copying each running task's state, sizes and progress into the task objects and the
 * database, and reporting changes to a listener by list position. getInstance creates the single
 * engine, and constructing it starts the polling thread. init must run with a context before a
 * completion sound or notification is needed, because soundPool and appContext are set only there.
 * Each pass first calls syncTasks, which starts queued tasks from pendingTasks up to the
 * configured download count, or sends surplus running tasks back into that queue through
 * removeTask and addTask. Task lists come from the current download fragment and are shared with
 * its callers.
 */
package app.download;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.e4a.runtime.android.E4Aapplication;
import com.pridatra.download.activity.MainActivity;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import app.download.model.DownloadTask;
import app.download.model.DownloadTaskAdapter;
import app.download.settings.AppSettings;
import app.util.MagnetLinkHandler;
import app.util.MagnetUtil;

import lib.thunder.core.ThunderDecoder;
import lib.thunder.core.model.TaskInfo;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.pridatra.download.R;

public class DownloadEngine {

    /**
     * Declared volatile so that the double-checked locking in getInstance never hands out a
     * reference to a partly constructed engine.
     */
    public static volatile DownloadEngine instance;
    /**
     * Queue of waiting tasks keyed by database id, in insertion order. syncTasks starts tasks from
     * the head, so they start in the order they were queued. Putting an id that is already present
     * keeps its original place.
     */
    public Map<Long, DownloadTask> pendingTasks = new LinkedHashMap<>();
    /**
     * Set by init from the loaded completion sound, then played on each completion when the sound
     * setting is on.
     */
    public static int soundId;
    public static SoundPool soundPool;
    public DownloadEngineListener listener;
    /**
     * Static, so notifications built on the polling thread use the context passed to init.
     */
    public static Context appContext;

    /**
     * 初始化下载任务的同步检测
     */
    public DownloadEngine() {


        // The loop never exits. Exceptions are caught inside it, so a failure ends only the
        // current pass and polling goes on.
        new Thread(new Runnable() {
            @Override
            public void run() {

                while (true) {
                    try {
                        // The sync runs before the list is read, so tasks it has just started with
                        // status 777 are checked in this same pass.
                        syncTasks();

                        List<DownloadTask> tasks = null;
                        if (MainActivity.getCurrentDownloadFragment() != null) {
                            tasks = MainActivity.getCurrentDownloadFragment().getDownloadingTaskList();
                        }
                        // With no download fragment there is nothing to poll, so the thread waits
                        // a second and tries again.
                        if (tasks == null) {
                            Thread.sleep(1000);
                            continue;
                        }
                        for (int i = 0; i < tasks.size(); i++) {
                            DownloadTask task = tasks.get(i);
                            // The loop index is kept as the position passed to every listener
                            // callback for this task.
                            int position = i;


                            long id = task.getId();

                            // Narrowed to int because getTaskInfo and stopTask on the binder take
                            // an int id.
                            int taskId = (int) task.getTaskId();

                            // The binder may not be bound yet, in which case the task is skipped
                            // for this pass.
                            if (E4Aapplication.getInstance().getBinder() == null) {
                                continue;
                            }

                            TaskInfo info = E4Aapplication.getInstance().getBinder().getTaskInfo(taskId);
                            int rawState = info.status;

                            // status is the app's own code, such as 666 queued by addTask or 777
                            // set by startDownload, while rawState is the engine's code.
                            int status = task.getStatusCode();
                            long downSize = 0;
                            long fileSize = 0;
                            int progress = 0;

                            task.getName();

                            // && binds tighter than ||, so the block runs for tasks that have an
                            // engine id and are not 111 or 222, and always for 777 or 888. For
                            // example, a 777 task whose taskId is 0 still enters.
                            if (status != 111 && status != 222 && taskId != 0 || status == 777 || status == 888) {


                                // normalizeStatus turns -1 into 3 and leaves other codes
                                // unchanged.
                                int engineState = normalizeStatus(rawState);

                                downSize = info.downSize;
                                fileSize = info.fileSize;

                                // This avoids dividing by zero before the engine knows the size.
                                // The product stays in long arithmetic, so 512 of 2048 bytes gives
                                // 51200 / 2048 = 25.
                                if (fileSize == 0) {
                                    progress = 0;
                                } else {
                                    progress = (int) (downSize * 100 / fileSize);
                                }

                                // A task marked 777 by startDownload takes the engine's first
                                // nonzero state here, so onTaskStarted fires once and later passes
                                // no longer see 777.
                                if (engineState != 0 && status == 777) {

                                    task.setStatus(engineState);

                                    if (listener != null) {
                                        listener.onTaskStarted(position);
                                    }
                                }

                                // Zero readings are not copied, so a momentary zero from the
                                // engine does not wipe sizes and progress already shown.
                                if (engineState != 0 && status != 888) {

                                    if (downSize != 0) {
                                        task.setDownSize(downSize);
                                    }

                                    if (fileSize != 0) {
                                        task.setFileSize(fileSize);
                                    }
                                    if (progress != 0) {
                                        task.setProgress(progress);
                                    }

                                } else if (engineState != 0 && status == 888) {

                                    // A task stopped with 888 drops back to 0 once the engine
                                    // reports a nonzero state.
                                    task.setStatus(0);

                                }

                                // The status column is written every pass with the engine's state,
                                // including 0.
                                SQLite.update(DownloadTask.class)
                                        .set(DownloadTaskAdapter.statusColumn.eq(engineState))
                                        .where(DownloadTaskAdapter.idColumn.is(id))
                                        .async().execute();

                                // Sizes and progress are stored only when all three are nonzero,
                                // which matches the in-memory guards above.
                                if (fileSize != 0 && downSize != 0 && progress != 0) {
                                    SQLite.update(DownloadTask.class)
                                            .set(DownloadTaskAdapter.downSizeColumn.eq(downSize),
                                                    DownloadTaskAdapter.fileSizeColumn.eq(fileSize),
                                                    DownloadTaskAdapter.progressColumn.eq(progress))
                                            .where(DownloadTaskAdapter.idColumn.is(id))
                                            .async().execute();
                                }


                                // The engine reports no state for a task that is neither queued
                                // nor just started. It is reset and its engine id cleared, so the
                                // check at the top of the block skips it on later passes.
                                if (engineState == 0 && status != 666 && status != 777) {


                                    task.setStatus(0);
                                    task.setTaskId(0);

                                    if (listener != null) {
                                        listener.onTaskReset(position);
                                    }
                                }


                                // While the engine reports downloading, the file count and status
                                // are refreshed and the listener is told on every pass.
                                if (engineState == 1) {

                                    task.setFileCount(info.fileCount);


                                    task.setStatus(1);
                                    if (listener != null) {
                                        listener.onTaskDownloading(position);
                                    }
                                }


                                // On completion the task moves from the downloading list to the
                                // end of the completed list. The listener gets both its old index
                                // and its new one.
                                if (engineState == 2) {

                                    task.setCoerceComplete(false);
                                    task.setCompletedTime(String.valueOf(System.currentTimeMillis()));
                                    task.setSelected(false);
                                    task.setStatus(2);
                                    task.setTaskId(0);
                                    task.setDownSize(task.getFileSize());

                                    List<DownloadTask> completedTasks = MainActivity.getCurrentDownloadFragment().getCompletedTaskList();
                                    completedTasks.add(task);
                                    tasks.remove(position);

                                    if (listener != null) {
                                        listener.onTaskCompleted(position, completedTasks.size() - 1);
                                    }

                                    // The stored row gets progress 100 and a downloaded size equal
                                    // to the file size, whatever the last polled values were.
                                    SQLite.update(DownloadTask.class)
                                            .set(DownloadTaskAdapter.statusColumn.eq(engineState), DownloadTaskAdapter.coerceCompleteColumn.eq(false),
                                                    DownloadTaskAdapter.completedTimeColumn.eq(String.valueOf(System.currentTimeMillis())), DownloadTaskAdapter.downSizeColumn.eq(task.getFileSize()),
                                                    DownloadTaskAdapter.progressColumn.eq(100))
                                            .where(DownloadTaskAdapter.idColumn.is(id))
                                            .async().execute();


                                    //通知提示音
                                    if (AppSettings.isDownloadCompleteTinkleNotify()) {
                                        // The sound loaded in init plays at full left and right
                                        // volume with priority 0, no loop and normal rate.
                                        soundPool.play(soundId, 1, 1, 0, 0, 1);
                                    }

                                    //通知栏
                                    if (AppSettings.isDownloadCompleteStatusBarNotify()) {
                                        NotificationManager notificationManager = (NotificationManager) getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);

                                        // The channel id matches the channel created below on
                                        // Android O and later.
                                        NotificationCompat.Builder builder = new NotificationCompat.Builder(getAppContext(), "download_complete");
                                        //设置显示在通知栏上的图标
                                        builder.setSmallIcon(getAppContext().getApplicationInfo().icon);
                                        //设置显示在通知栏上的标题
                                        builder.setContentTitle(task.getName() + "下载完成");
                                        // The notification itself stays silent, because the
                                        // completion sound comes from soundPool when that setting
                                        // is on.
                                        builder.setSound(null);
                                        //设置点击事件
                                        Intent intent = new Intent();
                                        // 指定要打开的文件
                                        intent.setData(Uri.parse(task.getSavePath()));

                                        PendingIntent pendingIntent = PendingIntent.getActivity(getAppContext(), 0, intent, 0);
                                        //点击后清除
                                        builder.setAutoCancel(true);

                                        // From API 26 a notification must name a channel, so the
                                        // channel is created, with lights, vibration and sound
                                        // off, before the builder is told its id.
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                            String channelName = getAppContext().getString(R.string.app_name);
                                            String channelId = "download_complete";
                                            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
                                            notificationChannel.enableLights(false);
                                            notificationChannel.enableVibration(false);
                                            notificationChannel.setVibrationPattern(new long[]{0});
                                            notificationChannel.setSound(null, null);
                                            notificationManager.createNotificationChannel(notificationChannel);
                                            builder.setChannelId(channelId);
                                        }
                                        builder.setContentIntent(pendingIntent);
                                        Notification notification = builder.build();
                                        // Using the database id as the notification id gives each
                                        // task its own entry, and a repeat completion replaces it.
                                        notificationManager.notify((int) task.getId(), notification);
                                    }

                                    Thread.sleep(100);
                                    // taskId is the local copy taken before setTaskId(0) above, so
                                    // stopTask still receives the engine's id for this task.
                                    E4Aapplication.getInstance().getBinder().stopTask(taskId);
                                    // continue skips the failure check, since the task has already
                                    // left the downloading list.
                                    continue;
                                }


                                // A failure (engine code 3 or -1) clears the engine id, so the
                                // task is no longer polled until it is started again.
                                if (engineState == 3) {


                                    task.setStatus(3);
                                    task.setTaskId(0);

                                    if (listener != null) {
                                        listener.onTaskFailed(position);
                                    }
                                }
                            }
                        }
                        // One-second pause between polling passes.
                        Thread.sleep(1000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }


            }
        }).start();

    }

    /**
     * 获取下载引擎的单例对象
     *
     * @return 下载引擎的单例对象
     */
    public static DownloadEngine getInstance() {
        // The outer check skips locking once the engine exists. The inner check stops two threads
        // that both saw null from each creating one.
        if (instance == null) {
            synchronized (DownloadEngine.class) {
                if (instance == null) {
                    // Every construction starts its own polling thread.
                    instance = new DownloadEngine();
                }
            }
        }
        return instance;
    }

    public static int getSoundId() {
        return soundId;
    }

    public static SoundPool getSoundPool() {
        return soundPool;
    }

    public static Context getAppContext() {
        return appContext;
    }



    /**
     * 立即开始这个下载任务
     *
     * @param task 下载任务对象
     */
    public void startDownload(DownloadTask task) throws Exception {



        // Each engine branch stores the returned engine id and sets 777, which the polling loop
        // uses to detect the first real engine state.
        if (task.isTorrent()) {

            String infoHash = MagnetUtil.extractHash(task.getUrl()) ;


            // The torrent file name is built from the hash taken from the URL plus ".torrent".
            long taskId = E4Aapplication.getInstance().getBinder().addMagnetTask(task.getUrl(), task.getSavePath(), infoHash + ".torrent");
            task.setTaskId(taskId);
            task.setStatus(777);
        } else if (task.isMagnet()) {

            long taskId = E4Aapplication.getInstance().getBinder().addTorrentTask(task.getTorrentPath(), task.getFileIndex(), task.getSavePath());

            task.setTaskId(taskId);
            task.setStatus(777);
        } else {


            String link = task.getUrl();

            // The decoded thunder link is used only to choose between the magnet handler and a
            // plain URL task.
            if(task.getUrl().startsWith("thunder://")){
                link = ThunderDecoder.decodeThunderUrl(task.getUrl());
            }

            if(link.startsWith("magnet")){

                // A magnet target goes to the link handler instead. The task gets no engine id
                // here, and its status is left unchanged.
                MagnetLinkHandler.handleLink(MainActivity.getInstance(), link);
            }else {

                long taskId = E4Aapplication.getInstance().getBinder().addUrlTask(task.getUrl(), task.getSavePath());
                task.setTaskId(taskId);
                task.setStatus(777);
            }
        }
    }

    /**
     * 获取当前正在下载的任务数量
     *
     * @return 当前正在下载的任务数量
     */
    public int countActive() {
        // Only status 1 (downloading) and 777 (just started) count as active, so queued 666 tasks
        // leave room for syncTasks to fill. The count is 0 when no fragment exists.
        int activeCount = 0;
        List<DownloadTask> tasks = null;
        if (MainActivity.getCurrentDownloadFragment() != null) {
            tasks = MainActivity.getCurrentDownloadFragment().getDownloadingTaskList();
        }else {
            return 0;
        }
        for (int i = 0; i < tasks.size(); i++) {
            if (tasks.get(i).getStatusCode() == 1
                    || tasks.get(i).getStatusCode() == 777) {
                activeCount++;
            }
        }

        return activeCount;
    }

    /**
     * 返回任务在下载列表中的位置
     *
     * @return 任务在下载列表中的位置，找不到时为-1
     */
    public int indexOf(long id) {

        // A linear search by database id. Callers pass the result straight to the listener, so a
        // task that is not in the downloading list is reported at -1.
        List<DownloadTask> tasks = MainActivity.getCurrentDownloadFragment().getDownloadingTaskList();
        int position = -1;
        for (int i = 0; i < tasks.size(); i++) {
            if (tasks.get(i).getId() == id) {
                position = i;
                break;
            }
        }
        return position;
    }

    /**
     * 初始化下载管理器
     *
     * @param context 应用的上下文
     */
    public void init(Context context) {

        appContext = context;
        // At most one stream plays at a time. load is asynchronous, so soundId is usable at once,
        // but the sound may not play until loading finishes.
        soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        //下载完成提示音
        soundId = soundPool.load(appContext, R.raw.download_complete, 1);
    }

    /**
     * 从等待列表同步到下载列表的方法，以用户设定的最大下载数作为启动限制，
     * 超出时停止多余的任务并放回等待队列。
     */
    public void syncTasks() throws Exception {

        // While auto-pause is on, nothing is started or trimmed.
        if (AppSettings.isAutoPaused()) {
            return;
        }

        int activeCount = countActive();
        if (AppSettings.getCurrentDownloadCount() == activeCount) {
            return;
        }

        // For example, with a limit of 3 and 1 active task, count is 2 and the first two queued
        // entries are started.
        if (AppSettings.getCurrentDownloadCount() > activeCount) {
            int count = AppSettings.getCurrentDownloadCount() - activeCount;
            //掐头数
            Iterator<Map.Entry<Long, DownloadTask>> iterator = pendingTasks.entrySet().iterator();

            while (iterator.hasNext() && count != 0) {
                Map.Entry<Long, DownloadTask> entry = iterator.next();

                DownloadTask task = entry.getValue();

                // The entry is removed before startDownload runs, so a start that throws does not
                // keep the task at the head of the queue.
                iterator.remove();
                // An exception from startDownload leaves syncTasks and ends the current polling
                // pass.
                startDownload(task);

                count--;
            }
        } else {
            // Above the limit, downloading tasks at indexes at or beyond it are stopped and
            // requeued. With a limit of 2 and four downloading tasks, indexes 2 and 3 go back to
            // the queue. addTask then overwrites the 888 with 666.
            List<DownloadTask> tasks = MainActivity.getCurrentDownloadFragment().getDownloadingTaskList();
            for (int i = 0; i < tasks.size(); i++) {
                if (i > (AppSettings.getCurrentDownloadCount() - 1)) {
                    if (tasks.get(i).getStatusCode() == 1) {
                        removeTask(tasks.get(i), 888);
                        addTask(tasks.get(i));
                    }
                }

            }
        }

    }

    /**
     * 设置引擎监听器
     *
     * @param listener 设置监听器
     */
    public void setListener(DownloadEngineListener listener) {
        this.listener = listener;
    }

    /**
     * 将下载任务加入等待队列
     *
     * @param task 下载任务对象
     */
    public void addTask(DownloadTask task) {
        // 666 marks a queued task, which countActive does not count. The listener is told the
        // task's position in the downloading list before the task is queued.
        task.setStatus(666);
        if (listener != null) listener.onTaskQueued(indexOf(task.getId()));
        pendingTasks.put(task.getId(), task);
    }

    /**
     * 停止下载任务
     *
     * @param task   下载任务对象
     * @param status 停止后的状态
     */
    public void removeTask(DownloadTask task, int status) {
        // The status is set first so the listener sees it. The task then leaves the queue and its
        // engine task is stopped, but its engine id is kept.
        task.setStatus(status);
        if (listener != null) listener.onTaskStopped(indexOf(task.getId()));
        pendingTasks.remove(task.getId());

        E4Aapplication.getInstance().getBinder().stopTask((int) task.getTaskId());


    }

    /**
     * 获取正规状态
     */
    public int normalizeStatus(int status) {

        // normal starts as the input, so codes not listed pass through unchanged. Only -1 is
        // changed, to 3.
        int normal = status;

        switch (status) {

            case 0:
                normal = 0;
                break;
            case 1:
                normal = 1;
                break;
            case 2:
                normal = 2;
                break;
            case 3:
                normal = 3;
                break;
            case -1:
                normal = 3;
                break;
            default:
                break;
        }
        return normal;
    }

    /**
     * 下载引擎监听回调接口
     */
    public interface DownloadEngineListener {

        /**
         * Positions in these callbacks are indexes in the downloading list and can be -1 when they
         * come from indexOf.
         */
        void onTaskQueued(int position);

        void onTaskStopped(int position);

        void onTaskReset(int position);

        void onTaskFailed(int position);

        void onTaskDownloading(int position);

        void onTaskStarted(int position);

        /**
         * fromPosition is the old index in the downloading list, and toPosition is the task's
         * index at the end of the completed list.
         */
        void onTaskCompleted(int fromPosition, int toPosition);
    }
}

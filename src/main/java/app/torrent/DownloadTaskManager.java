/*
 * Starts downloads through the shared DownloadEngine and watches each one with a TaskPoller. The
 * poller checks the task's status once a second on the caller's Looper thread, then reports
 * success or failure to a listener and removes the engine task. taskIds maps each url to its
 * latest task, so restarting the same url first cancels the previous task.
 */
package app.torrent;

import android.os.Handler;

import com.xunlei.zalvenix.parameter.XLTaskInfo;

import app.util.FileUtils;

import download.engine.DownloadEngine;

import java.util.HashMap;

public class DownloadTaskManager {

    public static HashMap<String, Long> taskIds = new HashMap();
    public static DownloadEngine downloader = DownloadEngine.getInstance();

    public static int timeoutMs = 10000; // 10 秒超时

    public static DownloadEngine getDownloader() {
        return downloader;
    }

    public static int getTimeoutMs() {
        return timeoutMs;
    }

    public interface DownloadListener {
        void onSuccess(long taskId, String savePath);
        void onFailure(long taskId, int errorCode);
    }

    /**
     * Must be called on a thread with a Looper, since new Handler() binds to that thread. The
     * poller's path is savePath and fileName joined directly, so savePath needs a trailing
     * separator. Returns the new engine task id.
     */
    public static long startDownload(String url, String savePath, String fileName, DownloadListener listener) {
        if (taskIds.containsKey(url)) {
            long task = taskIds.get(url);
            downloader.removeTask(task);
            taskIds.remove(url);
        }

        long taskId = downloader.addTask(url, savePath, fileName);
        taskIds.put(url, taskId);

        Handler handler = new Handler();
        handler.postDelayed(new TaskPoller(new Handler(), taskId, url, savePath + fileName, listener), 1000);
        return taskId;
    }

    public static class TaskPoller implements Runnable {
        public Handler handler;
        public long taskId;
        public int elapsedMs = 0; // 记录已过去的时间
        public String savePath;
        public DownloadListener listener;

        public TaskPoller(Handler handler, long taskId, String magnet, String savePath, DownloadListener listener) {
            this.handler = handler;
            this.taskId = taskId;
            this.savePath = savePath;
            this.listener = listener;
        }

        @Override
        public void run() {
            // The first run comes 1000 ms after startDownload. With timeoutMs at 10000, the tenth
            // run, at elapsedMs 10000, is the one that gives up on a task still in status 0 or 1.
            elapsedMs += 1000; // 每次增加1000毫秒
            XLTaskInfo taskInfo = downloader.getTaskInfo(taskId);
            switch(taskInfo.mTaskStatus) {
                case 3:
                    listener.onFailure(taskId, taskInfo.mErrorCode);
                    downloader.removeTask(taskId);
                    return;
                case 0:
                case 1:
                    // 检查是否到达超时时间
                    if (elapsedMs >= getTimeoutMs()) {
                        listener.onFailure(taskId, taskInfo.mErrorCode);
                        downloader.removeTask(taskId);
                        return;
                    } else {
                        // 如果未超时，继续安排下次检查
                        handler.postDelayed(this, 1000);
                        return;
                    }
                // Status 2 and any status not handled above end up here. An unknown status still
                // counts as success if the file at savePath passes FileUtils.isValidFile.
                case 2:
                default:
                    // 状态为 2 或文件检查通过时视为成功
                    if (taskInfo.mTaskStatus == 2 || FileUtils.isValidFile(savePath)) {
                        listener.onSuccess(taskId, savePath);
                        downloader.removeTask(taskId);
                    } else {
                        listener.onFailure(taskId, taskInfo.mErrorCode);
                        downloader.removeTask(taskId);
                    }
                    return;
            }
        }
    }
}

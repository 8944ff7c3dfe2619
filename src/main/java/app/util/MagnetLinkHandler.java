package app.util;

import android.app.Activity;
import android.util.Base64;

import com.pridatra.download.activity.MainActivity;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import java.io.File;
import java.util.List;

import app.download.dialog.LoadingDialog;
import app.download.DownloadEngine;
import app.download.model.DownloadTask;
import app.download.model.DownloadTaskAdapter;
import app.download.settings.AppSettings;
import app.torrent.DownloadTaskManager;
import app.torrent.LexiconFilter;
import app.torrent.TorrentHelper;
import lib.thunder.core.ThunderDecoder;

public class MagnetLinkHandler {
    public static void handleLink(final Activity activity, final String magnetLink) {
        if (LexiconFilter.hasMagnetWord(magnetLink)) {
            ToastUtil.show("违规磁力链接，禁止解析");
            return;
        }
        LoadingDialog.show(activity, "正在解析磁力...");
        String dealWithLink = magnetLink;
        if (magnetLink.startsWith("thunder://")) {
            dealWithLink = ThunderDecoder.decodeThunderUrl(magnetLink);
        }
        if (dealWithLink.startsWith("magnet:?")) {
            // The cache name is the lowercase hash from MagnetUtil.extractHash plus .torrent, the
            // same name the fetch below writes, so a later tap on the same magnet skips the fetch.
            if (new File(AppSettings.torrentDir + MagnetUtil.extractHash(dealWithLink) + ".torrent").exists()) {
                LoadingDialog.dismiss();
                TorrentHelper.showTorrentInfo(activity, dealWithLink, AppSettings.torrentDir + MagnetUtil.extractHash(dealWithLink) + ".torrent");
            } else {
                // Copied into a final local so the anonymous listener can capture it.
                final String link = dealWithLink;
                DownloadTaskManager.startDownload(dealWithLink, AppSettings.torrentDir, MagnetUtil.extractHash(dealWithLink) + ".torrent", new DownloadTaskManager.DownloadListener() {
                    @Override
                    public void onSuccess(long taskId, String path) {
                        LoadingDialog.dismiss();
                        ToastUtil.show("解析成功");
                        TorrentHelper.showTorrentInfo(activity, link, path);
                    }

                    @Override
                    public void onFailure(long taskId, int errorCode) {
                        LoadingDialog.dismiss();
                        ToastUtil.show("解析失败");
                    }
                });
            }

        } else if (dealWithLink.startsWith("thunder://") || dealWithLink.startsWith("ed2k://") || dealWithLink.startsWith("ftp://") || dealWithLink.startsWith("http://") || dealWithLink.startsWith("https://")) {
            LoadingDialog.dismiss();
            String downloadFileName = ThunderDecoder.getNameFromUrl(dealWithLink);
            String savePath = AppSettings.getCustomDownloadSavePath();
            // A task counts as existing only when both the URL and the stored name match. The name
            // is compared in the same form in which it is written: Base64 when
            // smartDownloadEnabled is on, otherwise plain.
            List<DownloadTask> existingTasks = SQLite.select().from(DownloadTask.class).where(DownloadTaskAdapter.urlColumn.is(dealWithLink), DownloadTaskAdapter.nameColumn.is((AppSettings.smartDownloadEnabled ? Base64.encodeToString(downloadFileName.getBytes(), Base64.DEFAULT) : downloadFileName))).queryList();
            boolean downloadTaskHasExisted = existingTasks.size() != 0;
            if (!downloadTaskHasExisted) {
                // The row and the in-memory task carry the same values. The id returned by
                // executeInsert ties the object to its row, and taskId starts at 0.
                long id = SQLite.insert(DownloadTask.class).columns(DownloadTaskAdapter.taskIdColumn, DownloadTaskAdapter.urlColumn, DownloadTaskAdapter.nameColumn, DownloadTaskAdapter.savePathColumn, DownloadTaskAdapter.statusColumn, DownloadTaskAdapter.fileIndexColumn, DownloadTaskAdapter.progressColumn, DownloadTaskAdapter.downloadEngineColumn).values((long) 0, dealWithLink, (AppSettings.smartDownloadEnabled ? Base64.encodeToString(downloadFileName.getBytes(), Base64.DEFAULT) : downloadFileName), savePath, 666, -1, 0, 1).executeInsert();
                DownloadTask task = new DownloadTask();
                task.setId(id);
                task.setTaskId(0);
                task.setUrl(dealWithLink);
                task.setName(AppSettings.smartDownloadEnabled ? Base64.encodeToString(downloadFileName.getBytes(), Base64.DEFAULT) : downloadFileName);
                task.setSavePath(savePath);
                task.setStatus(666);
                    // The fragment's list and the engine both receive this same object.
                    MainActivity.getCurrentDownloadFragment().addDownloadingTask(task);
                DownloadEngine.getInstance().addTask(task);
                ToastUtil.show("已添加到下载列表");
            } else {
                ToastUtil.show("下载任务已存在");
            }
        } else {
            ToastUtil.show("错误的解析链接");
            LoadingDialog.dismiss();
        }
    }
}

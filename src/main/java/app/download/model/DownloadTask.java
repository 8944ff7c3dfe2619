/*
 * Holds one download's persisted state plus UI-only flags, and derives display values from it.
 * Status and size text come from the stored fields. Speed and remaining time come from the running
 * DownloadService binder, looked up by taskId. Name-based checks read the name through getName,
 * which Base64-decodes it when AppSettings.smartDownloadEnabled is on. The status methods treat
 * status 2 and the codes 666, 777, 888, 111 and 222 ahead of everything else. For other statuses
 * they treat taskId 0 as having no engine task.
 */
package app.download.model;

import android.util.Base64;

import com.e4a.runtime.android.E4Aapplication;
import com.pridatra.download.R;
import com.pridatra.download.service.DownloadService;
import com.raizlabs.android.dbflow.structure.BaseModel;

import app.download.settings.AppSettings;
import app.util.DownloadFormatter;
import app.util.FileUtils;

public class DownloadTask extends BaseModel {

    /**
     * Row key in the DownloadTask table; DownloadTaskAdapter fills it in through setId after an
     * auto-increment insert.
     */
    public long id;

    /**
     * Id handed to the DownloadService binder, cast to int there; the status, speed and
     * remaining-time methods treat 0 as no engine task.
     */
    public long taskId;
    public String url;
    public String torrentPath;
    public String savePath;
    public String name;
    public int status;

    public int fileIndex = -1;
    public long fileSize = 0;
    public long downSize = 0;
    public int progress = 0;
    public int downloadEngine = 1;
    public boolean isCoerceComplete = false;
    public String completedTime;

    /**
     * fileCount, finished and selected are not among the columns DownloadTaskAdapter binds or
     * loads, so they live only in memory.
     */
    public int fileCount;

    public boolean finished;
    public boolean selected;

    public boolean isTorrent() {
        // Suffix check on the decoded name without a dot, so any name ending in "torrent" counts.
        return getName().endsWith("torrent");
    }

    public boolean isMagnet() {
        return getUrl().startsWith("magnet:?");
    }

    public boolean isPlainDownload() {
        // A task counts as plain when its name is not a torrent and its status is anything but 2,
        // the status that getStatusText and getStatusIconRes show as completed.
        return !isTorrent() && status != 2;
    }

    public boolean isSeedable() {
        // Requires both a name that FileUtils accepts as a local file and a progress of at least
        // 5.
        return hasLocalFile() && getProgress() >= 5;
    }

    public boolean isFinished() {
        return finished;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isCoerceComplete() {
        return isCoerceComplete;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setCoerceComplete(boolean isCoerceComplete) {
        this.isCoerceComplete = isCoerceComplete;
    }

    public void setCompletedTime(String completedTime) {
        this.completedTime = completedTime;
    }

    public void setDownSize(long downSize) {
        this.downSize = downSize;
    }

    public void setDownloadEngine(int downloadEngine) {
        this.downloadEngine = downloadEngine;
    }

    public void setFileIndex(int fileIndex) {
        this.fileIndex = fileIndex;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setFileCount(int fileCount) {
        this.fileCount = fileCount;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }

    public void setTorrentPath(String torrentPath) {
        this.torrentPath = torrentPath;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getDownSize() {
        return downSize;
    }

    public int getDownloadEngine() {
        return downloadEngine;
    }

    public int getFileIndex() {
        return fileIndex;
    }

    public long getFileSize() {
        return fileSize;
    }

    public int getFileCount() {
        return fileCount;
    }

    public int getFileKind() {
        // Classifies by the decoded name, so the result follows AppSettings.smartDownloadEnabled.
        return FileUtils.getFileType(getName());
    }

    public long getId() {
        return id;
    }

    public boolean hasLocalFile(){
      return  FileUtils.isLocalFile(getName());
    }

    // The stored name is Base64 encoded while the setting is on
    public String getName() {
        if (AppSettings.smartDownloadEnabled) {
            // Every name-based method here (isTorrent, getFileKind, hasLocalFile, toString) goes
            // through this branch. new String(byte[]) uses the platform default charset for the
            // decoded bytes.
            return new String(Base64.decode(name.getBytes(), Base64.DEFAULT));
        } else {
            return name;
        }

    }

    public long getProgress() {
        // Widens the int field to long; DownloadTaskAdapter binds this long value as the progress
        // column.
        return progress;
    }

    public String getSavePath() {
        return savePath;
    }

    public String getSizeText() {
        // Total size comes first. For example, fileSize 2048 and downSize 1024 give
        // formatSize(2048) + "/" + formatSize(1024).
        return FileUtils.formatSize(fileSize) + "/" + FileUtils.formatSize(downSize);
    }

    public String getSpeedText() {
        // Completed tasks and tasks with no engine id show an empty string instead of a speed.
        if (status == 2) {
            return "";
        }
        if (taskId == 0) {
            return "";
        }

        DownloadService.DownloadBinder downloadBinder = E4Aapplication.getInstance().getBinder();
        // Without a bound service the speed falls back to 0 and is still formatted.
        long speed = downloadBinder == null ? 0 : downloadBinder.getSpeed((int) taskId);
        return DownloadFormatter.formatSpeed(speed);
    }

    /**
     * Normalises status for storage; DownloadTaskAdapter binds this value, not the raw field, into
     * the status column.
     */
    public int getStatusCode() {

        if (status == 2) {
            return 2;
        } else if (status == 666) {
            return 666;
        } else if (status == 777) {
            return 777;
        } else if (status == 888) {
            return 888;
        } else if (status == 111) {
            return 111;
        } else if (status == 222) {
            return 222;
        } else {

            // Example: status 1 with taskId 0 returns 0, while status 1 with taskId 7 returns 1;
            // status 666 returns 666 whatever taskId is.
            if (taskId == 0) {
                return 0;
            } else {
                return status;
            }
        }


    }

    public String getStatusText() {
        // The same special codes as getStatusCode are tested first, each with its own fixed text.
        if (status == 2) {
            return "下载完成";
        } else if (status == 666) {
            return "下载等待";
        } else if (status == 777) {
            return "准备下载";
        } else if (status == 888) {
            return "准备暂停";
        } else if (status == 111) {
            return "低电量下载暂停";
        } else if (status == 222) {
            return "移动网络下载暂停";
        } else {

            switch (status) {
                case 0:
                    return "下载暂停";
                case 1:
                    return "下载中";
                case 2:
                    return "下载完成";
                case 3:
                    return "下载失败";
                case -1:
                    return "下载失败";
                default:
                    // Unlisted codes read as paused when there is no engine task, otherwise as
                    // unknown.
                    return taskId == 0 ? "下载暂停" : "未知";
            }
        }
    }

    public int getStatusIconRes() {

        // Only statuses 2, 1 and 3 get their own icon; every other status, whatever taskId is,
        // ends on the paused icon.
        if (status == 2) {
            return R.drawable.ic_status_completed;
        } else if (status == 1) {
            return R.drawable.ic_status_downloading;
        } else if (status == 3) {
            return R.drawable.ic_status_failed;
        } else if (taskId != 0 && status == 0) {
        }
        return R.drawable.ic_status_paused;
    }

    public long getTaskId() {
        return taskId;
    }

    public String getRemainingTimeText() {
        // Same early exits as getSpeedText: completed or engine-less tasks give an empty string.
        if (status == 2) {
            return "";
        }
        if (taskId == 0) {
            return "";
        }

        DownloadService.DownloadBinder downloadBinder = E4Aapplication.getInstance().getBinder();
        if (downloadBinder == null) {
            // With no bound service the time is formatted as 0.
            return DownloadFormatter.formatTime(0);
        }

        // A negative speed from the binder gives the unknown text.
        if (downloadBinder.getSpeed((int) taskId) >= 0) {
            // The speed is fetched from the binder a second time here, after the sign check.
            long speed = downloadBinder.getSpeed((int) taskId);
            // A zero speed while downloading (status 1) shows the connecting text. Otherwise the
            // difference is scaled by 1000 without dividing.
            if (speed == 0) {
                if (status == 1) {
                    return "正在连接中...";
                }
                speed = (downloadBinder.getTotal((int) taskId) - downloadBinder.getDownloaded((int) taskId)) * 1000L;
            } else {
                // Worked example: getTotal 5000, getDownloaded 3000 and speed 1000 give (5000 -
                // 3000) * 1000 / 1000 = 2000 ms.
                speed = (downloadBinder.getTotal((int) taskId) - downloadBinder.getDownloaded((int) taskId)) * 1000L / speed;
            }
            return (DownloadFormatter.formatTime(speed));
        } else {
            return "未知";
        }
    }

    public String getTorrentPath() {
        return torrentPath;
    }

    public String getUrl() {
        return url;
    }

    public String getCompletedTime() {
        return completedTime;
    }

    @Override
    public String toString() {
        // Uses getName, so the decoded name is printed; fileCount, finished, selected,
        // isCoerceComplete and completedTime are left out.
        return "DownloadTask{" +
                "id=" + id +
                ", taskId=" + taskId +
                ", url='" + url + '\'' +
                ", torrentPath='" + torrentPath + '\'' +
                ", savePath='" + savePath + '\'' +
                ", name='" + getName() + '\'' +
                ", status=" + status +
                ", fileIndex=" + fileIndex +
                ", fileSize=" + fileSize +
                ", downSize=" + downSize +
                ", progress=" + progress +
                ", downloadEngine=" + downloadEngine +
                '}';
    }
}

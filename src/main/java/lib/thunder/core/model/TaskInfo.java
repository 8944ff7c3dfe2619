package lib.thunder.core.model;

/**
 * One engine task as E4AHelper.getTaskInfo reports it. status: 0 unknown or stopped, 1
 * downloading, 2 completed, 3 failed; sizes in bytes, speed in bytes per second.
 */
public class TaskInfo {
    public int status;
    /**
     * Progress is downSize out of fileSize, e.g. 512 of 2048 bytes is 25%.
     */
    public long downSize;
    public long fileSize;
    public long speed;
    public int fileCount;
}

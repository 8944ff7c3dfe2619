// Stand-in for the Xunlei engine's task info (com.xunlei.zalvenix.parameter.XLTaskInfo).
package com.xunlei.zalvenix.parameter;

/**
 * mTaskStatus: 0 unknown, 1 running, 2 done, 3 failed. mErrorCode: 0 none, 1 no .torrent with
 * that info-hash in the swarm folder, 2 the copy failed.
 */
public class XLTaskInfo {
    public volatile int mTaskStatus;
    public volatile int mErrorCode;
}

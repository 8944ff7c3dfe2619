// Stand-in for the Xunlei engine's magnet-metadata download: a magnet resolves to the .torrent in the local swarm folder (system property download.swarm) whose info-hash matches.
package download.engine;

import com.xunlei.zalvenix.parameter.XLTaskInfo;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import app.util.MagnetUtil;
import torrent.decoder.ThunderDecoder;

public class DownloadEngine {
    private static final DownloadEngine instance = new DownloadEngine();
    private final Map<Long, XLTaskInfo> tasks = new ConcurrentHashMap<>();
    private final AtomicLong nextId = new AtomicLong(1);

    public static DownloadEngine getInstance() {
        return instance;
    }

    /**
     * Fetches the magnet's .torrent into savePath/fileName on a background thread.
     */
    public long addTask(final String url, final String savePath, final String fileName) {
        long id = nextId.getAndIncrement();
        final XLTaskInfo info = new XLTaskInfo();
        info.mTaskStatus = 1;
        tasks.put(id, info);
        new Thread(new Runnable() {
            @Override
            public void run() {
                File torrent = findTorrent(MagnetUtil.extractHash(url));
                if (torrent == null) {
                    info.mErrorCode = 1;
                    info.mTaskStatus = 3;
                    return;
                }
                try {
                    new File(savePath).mkdirs();
                    Files.copy(torrent.toPath(), new File(savePath, fileName).toPath(), StandardCopyOption.REPLACE_EXISTING);
                    info.mTaskStatus = 2;
                } catch (IOException e) {
                    info.mErrorCode = 2;
                    info.mTaskStatus = 3;
                }
            }
        }).start();
        return id;
    }

    public void removeTask(long taskId) {
        tasks.remove(taskId);
    }

    /**
     * An unknown id reads as status 0.
     */
    public XLTaskInfo getTaskInfo(long taskId) {
        XLTaskInfo info = tasks.get(taskId);
        return info != null ? info : new XLTaskInfo();
    }

    /**
     * The .torrent in the swarm folder whose info-hash (hex) is hash, or null.
     */
    public static File findTorrent(String hash) {
        String swarm = System.getProperty("download.swarm");
        File[] files = swarm == null ? null : new File(swarm).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.getName().endsWith(".torrent") && hash.equalsIgnoreCase(ThunderDecoder.getInfoHash(file.getPath()))) {
                    return file;
                }
            }
        }
        return null;
    }
}

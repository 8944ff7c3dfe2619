// Stand-in for the native download engine behind E4AHelper (libencrypt): a Robolectric shadow; http/https/ftp download with java.net, torrent, magnet and ed2k tasks are served from the local swarm folder (system property download.swarm).
package engine;

import com.e4a.runtime.android.E4AHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Stream;

import app.util.MagnetUtil;
import download.engine.DownloadEngine;
import torrent.decoder.ThunderDecoder;
import torrent.decoder.model.TorrentFile;
import torrent.decoder.model.TorrentInfo;

@Implements(E4AHelper.class)
public class ShadowE4AHelper {
    static final Map<Integer, Task> tasks = new ConcurrentHashMap<>();
    static final AtomicInteger nextId = new AtomicInteger(1);

    interface Source {
        /** Opens the content and sets the task's size. */
        InputStream open(Task task) throws IOException;
    }

    /** One running copy of a source into a target file; status 1 running, 2 done, 3 failed. */
    static class Task implements Runnable {
        final File target;
        final Source source;
        volatile int status = 1;
        volatile long size, done, speed;
        volatile boolean stopped;

        Task(File target, Source source) {
            this.target = target;
            this.source = source;
        }

        @Override
        public void run() {
            try (InputStream in = source.open(this)) {
                target.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(target)) {
                    byte[] buf = new byte[64 * 1024];
                    long mark = System.nanoTime(), markDone = 0;
                    for (int n; !stopped && (n = in.read(buf)) > 0; ) {
                        out.write(buf, 0, n);
                        done += n;
                        long now = System.nanoTime();
                        if (now - mark >= 1_000_000_000L) {
                            speed = (done - markDone) * 1_000_000_000L / (now - mark);
                            mark = now;
                            markDone = done;
                        }
                    }
                }
                if (size <= 0) size = done;
                speed = 0;
                status = 2;
            } catch (Exception e) {
                status = 3;
            }
        }
    }

    static int start(File target, Source source) {
        int id = nextId.getAndIncrement();
        Task task = new Task(target, source);
        tasks.put(id, task);
        new Thread(task, "engine-task-" + id).start();
        return id;
    }

    static File swarm() {
        return new File(System.getProperty("download.swarm", "swarm"));
    }

    static InputStream openFile(Task task, File file, long size) throws IOException {
        task.size = size;
        return new FileInputStream(file);
    }

    @Implementation
    protected static int init(String pluginDir, String pluginName, String mPkgName, String downPath) {
        return 0;
    }

    @Implementation
    protected static int addHttpTask(String url, String savePath, String name, String referer, boolean enabled, int retry, String userAgent) {
        return start(new File(savePath, name.isEmpty() ? "download" : name), task -> {
            URLConnection connection = new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            InputStream in = connection.getInputStream();
            task.size = connection.getContentLengthLong();
            return in;
        });
    }

    @Implementation
    protected static int addTorrentTask(String torrentPath, String savePath, int[] selectedFiles, String userAgent) {
        TorrentInfo info = ThunderDecoder.decode(torrentPath);
        TorrentFile file = info.files.get(selectedFiles[0]);
        String path = info.multiFile ? info.name + "/" + file.path : file.path;
        return start(new File(savePath, path), task -> openFile(task, new File(swarm(), path), file.size));
    }

    /** The magnet's .torrent (the one in the swarm folder whose info-hash matches) saved as savePath/name. */
    @Implementation
    protected static int addMagnetTask(String magnetUri, String savePath, String name, String userAgent) {
        return start(new File(savePath, name), task -> {
            File torrent = DownloadEngine.findTorrent(MagnetUtil.extractHash(magnetUri));
            if (torrent == null) throw new FileNotFoundException(magnetUri);
            return openFile(task, torrent, torrent.length());
        });
    }

    /** ed2k://|file|name|size|hash|/ resolves to the file of that name and size in the swarm folder. */
    @Implementation
    protected static int addEd2kTask(String url, String savePath, String name, String userAgent) {
        String[] parts = url.split("\\|");
        return start(new File(savePath, name), task -> {
            long size = Long.parseLong(parts[3]);
            Optional<Path> found;
            try (Stream<Path> files = Files.walk(swarm().toPath())) {
                found = files.filter(p -> p.getFileName().toString().equals(parts[2]) && p.toFile().length() == size).findFirst();
            }
            return openFile(task, found.orElseThrow(() -> new FileNotFoundException(url)).toFile(), size);
        });
    }

    @Implementation
    protected static void stopTask(int taskId) {
        Task task = tasks.remove(taskId);
        if (task != null) task.stopped = true;
    }

    /** {"status","downSize","fileSize","speed","fileCount"}; an unknown id reads as status 0. */
    @Implementation
    protected static String getTaskInfo(int taskId) {
        Task task = tasks.get(taskId);
        try {
            return new JSONObject().put("status", task == null ? 0 : task.status)
                    .put("downSize", task == null ? 0 : task.done)
                    .put("fileSize", task == null ? 0 : task.size)
                    .put("speed", task == null ? 0 : task.speed)
                    .put("fileCount", task == null ? 0 : 1).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** {"name","multiFile","files":[{"index","name","size","path"}]}; "" for an unreadable file. */
    @Implementation
    protected static String getInfoFromTorrentFile(String torrent) {
        try {
            TorrentInfo info = ThunderDecoder.decode(torrent);
            JSONArray files = new JSONArray();
            for (TorrentFile file : info.files) {
                files.put(new JSONObject().put("index", file.index).put("name", file.name).put("size", file.size).put("path", file.path));
            }
            return new JSONObject().put("name", info.name).put("multiFile", info.multiFile).put("files", files).toString();
        } catch (Exception e) {
            return "";
        }
    }

    /** A file:// URL of the task's file; for an id the engine no longer runs, of the path given. */
    @Implementation
    protected static String getPlayUrl(int taskId, int fileIndex, String ipString) {
        Task task = tasks.get(taskId);
        return "file://" + (task != null ? task.target.getPath() : ipString);
    }
}

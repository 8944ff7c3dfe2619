/*
 * Turns download links into plain URLs or file names and reads the JSON text returned by
 * E4AHelper's task and torrent calls into TaskInfo and TorrentInfo. The two JSON readers differ on
 * failure: getTaskInfo gives null, while getFileInfo prints the stack trace and returns whatever
 * it filled before the error.
 */
package lib.thunder.core;

import android.net.Uri;
import android.util.Base64;

import com.e4a.runtime.android.E4AHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

import lib.thunder.core.model.TaskInfo;
import torrent.decoder.model.TorrentFile;
import torrent.decoder.model.TorrentInfo;

/**
 * Link helpers (thunder:// links are Base64 of "AA" + url + "ZZ") and readers of the JSON strings
 * the engine's natives return.
 */
public class ThunderDecoder {

    public static String decodeThunderUrl(String url) {
        String text = new String(Base64.decode(url.substring("thunder://".length()), Base64.DEFAULT), StandardCharsets.UTF_8);
        if (text.startsWith("AA") && text.endsWith("ZZ")) {
            text = text.substring(2, text.length() - 2);
        }
        return text;
    }

    /**
     * The file name an ed2k, http(s) or ftp link names; "" when it names none.
     */
    public static String getNameFromUrl(String url) {
        if (url.startsWith("ed2k://")) {
            String[] parts = url.split("\\|");
            return parts.length > 2 ? Uri.decode(parts[2]) : "";
        }
        if (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("ftp://")) {
            String name = Uri.parse(url).getLastPathSegment();
            return name == null ? "" : name;
        }
        return "";
    }

    /**
     * The engine answers {"status","downSize","fileSize","speed","fileCount"}; null when it gives
     * nothing readable.
     */
    public static TaskInfo getTaskInfo(int taskId) {
        try {
            JSONObject json = new JSONObject(E4AHelper.getTaskInfo(taskId));
            TaskInfo info = new TaskInfo();
            info.status = json.getInt("status");
            info.downSize = json.getLong("downSize");
            info.fileSize = json.getLong("fileSize");
            info.speed = json.getLong("speed");
            info.fileCount = json.getInt("fileCount");
            return info;
        } catch (JSONException | NullPointerException e) {
            return null;
        }
    }

    /**
     * The engine answers {"name","multiFile","files":[{"index","name","size","path"}]}.
     */
    public static TorrentInfo getFileInfo(String torrentPath) {
        TorrentInfo info = new TorrentInfo();
        try {
            JSONObject json = new JSONObject(E4AHelper.getInfoFromTorrentFile(torrentPath));
            info.name = json.getString("name");
            info.multiFile = json.getBoolean("multiFile");
            JSONArray files = json.getJSONArray("files");
            for (int i = 0; i < files.length(); i++) {
                JSONObject f = files.getJSONObject(i);
                TorrentFile file = new TorrentFile();
                file.index = f.getInt("index");
                file.name = f.getString("name");
                file.size = f.getLong("size");
                file.path = f.getString("path");
                info.files.add(file);
            }
            // Set only after every file is parsed, so after an error fileCount stays 0 though
            // files may hold the entries read so far.
            info.fileCount = info.files.size();
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }
        return info;
    }
}

package app.download.listener;

import com.pridatra.download.entity.MagnetEntity;

import java.util.List;

/**
 * Answers of one magnet-search source. code: 0 request failed, 1 no results, 2 no site config, 3 could not start.
 */
public interface TorrentListener {
    void onProgress(int id, int code);

    void onTorrentParsed(int id, String sourceName, List<MagnetEntity> torrents);
}

package torrent.decoder.model;

import java.util.ArrayList;
import java.util.List;

/**
 * What a .torrent file describes; for a multi-file torrent, name is the top folder.
 */
public class TorrentInfo {
    public String name;
    /**
     * Equals files.size() once decode returns normally.
     */
    public int fileCount;
    public boolean multiFile;
    public List<TorrentFile> files = new ArrayList<>();
}

package torrent.decoder.model;

/**
 * One file of a torrent: index is its position in the torrent's file list, path the path inside
 * the torrent joined with '/'.
 */
public class TorrentFile {
    public int index;
    public String name;
    /**
     * Size in bytes, from the entry's "length".
     */
    public long size;
    public String path;
}

package app.util;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.codec.text.util.HexUtils;

public class MagnetUtil {

    /**
     * Prefers a 40-character hex-style hash; if none is found, a 32-character match is treated as
     * Base32 and re-encoded with HexUtils.
     */
    public static String extractHash(String magnet) {
        String hash = "";
        Pattern p;
        Matcher m;
        p = Pattern.compile("[a-zA-Z0-9]{40}");
        m = p.matcher(magnet);
        if (m.find()) {
            hash = m.group(0);
        }
        if (hash.equals("")) {
            p = Pattern.compile("[a-zA-Z0-9]{32}");
            m = p.matcher(magnet);
            if (m.find()) {
                //长度32的可能为BASE32编码，需要转为hex
                hash = HexUtils.encode(Base32.decode(m.group(0)), false);
            }
        }
        // With no match, the link's own hashCode stands in for the hash.
        if (hash.equals("") && hash != null) {
            hash = String.valueOf(magnet.hashCode());
            hash = hash.toLowerCase();
        }
        // Lowercased so the result can be compared with or used as a file name regardless of the
        // input's case.
        return hash.toLowerCase();
    }

    /**
     * Returns false when a 40-character match exists; true only when there is a 32-character match
     * without one.
     */
    public static boolean containsHash(String magnet) {
        String hash = "";
        Pattern p;
        Matcher m;
        p = Pattern.compile("[a-zA-Z0-9]{40}");
        m = p.matcher(magnet);
        if (m.find()) {
            hash = m.group(0);
        }
        if (!hash.equals("")) {
            return false;
        }
        p = Pattern.compile("[a-zA-Z0-9]{32}");
        m = p.matcher(magnet);
        if (m.find()) {
            hash = m.group(0);
        }
        return !hash.equals("");
    }

    /**
     * The folder name for a torrent's files: the torrent file's name without its extension.
     */
    public static String toDirectoryName(String torrentPath) {
        String name = new File(torrentPath).getName();
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }
}

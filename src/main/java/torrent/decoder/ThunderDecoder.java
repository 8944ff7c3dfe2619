/*
 * Bencode reader over a whole .torrent file held in memory: parse loads the bytes, readValue walks
 * them recursively from pos, and dict and text pull typed fields out of the resulting maps. While
 * reading, readValue notes where the top-level info value begins and ends, so getInfoHash hashes
 * those exact bytes rather than a re-encoding. Each instance serves one parse, since pos and the
 * info range only move forward.
 */
package torrent.decoder;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import torrent.decoder.model.TorrentFile;
import torrent.decoder.model.TorrentInfo;

/**
 * Reads .torrent files (bencode): the file list, and the info-hash (SHA-1 of the bencoded info
 * dictionary, in lower-case hex).
 */
public class ThunderDecoder {
    private final byte[] data;
    /**
     * pos is the read cursor into data; depth counts open dictionaries so only the outermost one's
     * info key is recorded.
     */
    private int pos, depth;
    /**
     * Byte range [infoStart, infoEnd) of the raw info value, -1 until that key has been read.
     */
    private int infoStart = -1, infoEnd = -1;

    private ThunderDecoder(byte[] data) {
        this.data = data;
    }

    public static TorrentInfo decode(String torrentPath) {
        // A read failure surfaces as UncheckedIOException and a missing info key as
        // IllegalArgumentException; decode catches neither.
        Map<String, Object> info = dict(parse(torrentPath).readValue(), "info");
        TorrentInfo torrent = new TorrentInfo();
        torrent.name = text(info, "name");
        List<?> files = (List<?>) info.get("files");
        // A files list marks a multi-file torrent; without it there is one file named after the
        // torrent, sized by length, with index left at 0.
        torrent.multiFile = files != null;
        if (files == null) {
            TorrentFile file = new TorrentFile();
            file.name = file.path = torrent.name;
            file.size = (Long) info.get("length");
            torrent.files.add(file);
        } else {
            for (Object o : files) {
                @SuppressWarnings("unchecked") Map<String, Object> entry = (Map<String, Object>) o;
                // Prefers path.utf-8 when present; e.g. path [dir, a.txt] gives path dir/a.txt and
                // name a.txt, without the torrent's top folder.
                Object pathList = entry.containsKey("path.utf-8") ? entry.get("path.utf-8") : entry.get("path");
                List<String> parts = new ArrayList<>();
                for (Object part : (List<?>) pathList) parts.add(new String((byte[]) part, StandardCharsets.UTF_8));
                TorrentFile file = new TorrentFile();
                file.index = torrent.files.size();
                file.path = String.join("/", parts);
                file.name = parts.get(parts.size() - 1);
                file.size = (Long) entry.get("length");
                torrent.files.add(file);
            }
        }
        torrent.fileCount = torrent.files.size();
        return torrent;
    }

    /**
     * Returns null when the file is not a readable torrent.
     */
    public static String getInfoHash(String torrentPath) {
        try {
            ThunderDecoder decoder = parse(torrentPath);
            dict(decoder.readValue(), "info");
            MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
            sha1.update(decoder.data, decoder.infoStart, decoder.infoEnd - decoder.infoStart);
            StringBuilder hex = new StringBuilder();
            // %02x on a byte formats it unsigned, so -1 gives ff; the 20-byte SHA-1 becomes 40 hex
            // characters.
            for (byte b : sha1.digest()) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (Exception e) {
            return null;
        }
    }

    private static ThunderDecoder parse(String torrentPath) {
        try {
            return new ThunderDecoder(Files.readAllBytes(Paths.get(torrentPath)));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> dict(Object value, String key) {
        Map<String, Object> info = (Map<String, Object>) ((Map<String, Object>) value).get(key);
        if (info == null) throw new IllegalArgumentException("no " + key + " dictionary");
        return info;
    }

    private static String text(Map<String, Object> map, String key) {
        // Prefers key.utf-8; both variants are decoded as UTF-8, and a missing key leaves value
        // null so building the String throws.
        byte[] value = (byte[]) (map.containsKey(key + ".utf-8") ? map.get(key + ".utf-8") : map.get(key));
        return new String(value, StandardCharsets.UTF_8);
    }

    /**
     * Strings come back as byte[], integers as Long, lists as List, dictionaries as Map.
     */
    private Object readValue() {
        byte c = data[pos];
        if (c == 'i') {
            // Integers run from i to e, e.g. i-42e parses as -42 and leaves pos just after the e.
            int end = indexOf('e');
            long n = Long.parseLong(new String(data, pos + 1, end - pos - 1, StandardCharsets.US_ASCII));
            pos = end + 1;
            return n;
        }
        if (c == 'l') {
            pos++;
            List<Object> list = new ArrayList<>();
            while (data[pos] != 'e') list.add(readValue());
            pos++;
            return list;
        }
        if (c == 'd') {
            pos++;
            depth++;
            Map<String, Object> map = new LinkedHashMap<>();
            while (data[pos] != 'e') {
                String key = new String((byte[]) readValue(), StandardCharsets.UTF_8);
                // start is taken after the key and before the value, so the recorded range spans
                // the info dictionary from its d to its closing e.
                int start = pos;
                map.put(key, readValue());
                // depth is 1 only while reading the outermost dictionary's own keys, so an info
                // key nested deeper is ignored.
                if (key.equals("info") && depth == 1) {
                    infoStart = start;
                    infoEnd = pos;
                }
            }
            pos++;
            depth--;
            return map;
        }
        // Anything else is a byte string: for 4:spam the colon is one byte on, the length is 4,
        // and pos lands just past the m.
        int colon = indexOf(':');
        int length = Integer.parseInt(new String(data, pos, colon - pos, StandardCharsets.US_ASCII));
        byte[] bytes = new byte[length];
        System.arraycopy(data, colon + 1, bytes, 0, length);
        pos = colon + 1 + length;
        return bytes;
    }

    private int indexOf(char c) {
        // Scans with no bound, so a missing terminator ends in ArrayIndexOutOfBoundsException.
        int i = pos;
        while (data[i] != c) i++;
        return i;
    }
}

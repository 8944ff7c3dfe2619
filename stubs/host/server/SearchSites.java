// Stand-in for the magnet search sites (the configured engines of yq.json, btsow, floods, clp3,
// clb0): searches data/catalog.txt (title, size, date, info-hash) by keyword and page and answers
// in the page shape that each engine's parser in app.magnet.search reads.
package server;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class SearchSites {
    static final int PAGE_SIZE = 3;
    static final Pattern CONFIGURED = Pattern.compile("/search/\\d+");
    static final Pattern BTSOW = Pattern.compile("/search/(.+)/page/(\\d+)");
    static final Pattern CLP3 = Pattern.compile("/Search/(.+)");
    static final Pattern CLB0 = Pattern.compile("/s/(.+)_hits_(\\d+)\\.html");

    /** The page for uri, or null when uri is no search site's path. */
    static String answer(URI uri) throws IOException {
        String path = uri.getPath();
        Map<String, String> q = query(uri);
        StringBuilder page = new StringBuilder("<html><body>\n");
        Matcher m;
        if (CONFIGURED.matcher(path).matches()) {
            for (String[] r : find(q.get("q"), q.get("p"))) {
                page.append("<tr><td class=\"name\">").append(r[0]).append("</td><td class=\"hash\">").append(r[3])
                        .append("</td><td class=\"size\">").append(r[1]).append("</td><td class=\"time\">").append(r[2]).append("</td></tr>\n");
            }
            // The configured engines' answers are RC4-encrypted with the key "key", sent as hex.
            return hex(rc4(page.append("</body></html>").toString().getBytes("UTF-8"), "key".getBytes("UTF-8")));
        } else if ((m = BTSOW.matcher(path)).matches()) {
            for (String[] r : find(m.group(1), m.group(2))) {
                page.append("<a href=\"/magnet/detail/hash/").append(r[3]).append("\" title=\"").append(r[0])
                        .append("\"><div class=\"size\">").append(r[1]).append("</div><div class=\"date\">").append(r[2]).append("</div></a>\n");
            }
        } else if (path.equals("/infolist.php")) {
            page.append("<li class=\"list-group-item\"><i class=\"fa fa-home fa-fw\"></i>result</li>\n");
            for (String[] r : find(q.get("q"), q.get("p"))) {
                page.append("<li class=\"list-group-item\">").append(r[0]).append("<br><a><a href=\"magnet:?xt=urn:btih:")
                        .append(r[3]).append("\">magnet</a></a></li>\n");
            }
        } else if ((m = CLP3.matcher(path)).matches()) {
            for (String[] r : find(m.group(1), q.get("page"))) {
                page.append("<div><a href=\"magnet:?xt=urn:btih:").append(r[3]).append("&dn=").append(r[0]).append("\">").append(r[0])
                        .append("</a><span><b>").append(r[1]).append("</b></span><span><i></i>").append(r[2]).append("</span></div>\n");
            }
        } else if ((m = CLB0.matcher(path)).matches()) {
            for (String[] r : find(m.group(1), m.group(2))) {
                page.append("<h3><a href=\"/detail/").append(r[3]).append(".html\" target=\"_blank\">").append(r[0])
                        .append("</a></h3><p>创建时间： <b>").append(r[2]).append("</b> 文件大小：<b class=\"size\">").append(r[1]).append("</b></p>\n");
            }
        } else {
            return null;
        }
        return page.append("</body></html>").toString();
    }

    /** The catalog rows whose title holds keyword, page (from 1) of PAGE_SIZE. */
    static List<String[]> find(String keyword, String page) throws IOException {
        List<String[]> hits = new ArrayList<>();
        for (String line : StandInServer.read("catalog.txt").split("\n")) {
            String[] row = line.split("\t");
            if (row.length == 4 && keyword != null && row[0].toLowerCase().contains(keyword.toLowerCase())) {
                hits.add(row);
            }
        }
        int from = (Integer.parseInt(page) - 1) * PAGE_SIZE;
        return from < hits.size() ? hits.subList(from, Math.min(from + PAGE_SIZE, hits.size())) : new ArrayList<>();
    }

    static Map<String, String> query(URI uri) {
        Map<String, String> q = new HashMap<>();
        if (uri.getQuery() != null) {
            for (String pair : uri.getQuery().split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) q.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return q;
    }

    static byte[] rc4(byte[] data, byte[] key) {
        int[] s = new int[256];
        for (int i = 0; i < 256; i++) s[i] = i;
        for (int i = 0, j = 0; i < 256; i++) {
            j = (j + s[i] + (key[i % key.length] & 0xFF)) & 0xFF;
            int t = s[i]; s[i] = s[j]; s[j] = t;
        }
        byte[] out = new byte[data.length];
        for (int n = 0, i = 0, j = 0; n < data.length; n++) {
            i = (i + 1) & 0xFF;
            j = (j + s[i]) & 0xFF;
            int t = s[i]; s[i] = s[j]; s[j] = t;
            out[n] = (byte) (data[n] ^ s[(s[i] + s[j]) & 0xFF]);
        }
        return out;
    }

    static String hex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) hex.append(String.format("%02x", b));
        return hex.toString();
    }
}

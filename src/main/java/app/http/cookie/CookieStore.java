/*
 * Parses the request's cookie header into a name-to-value map that iterates by name, and
 * separately writes queued Cookie entries out as header lines through a HeaderWriter.
 */
package app.http.cookie;

import app.http.header.HeaderWriter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class CookieStore implements Iterable<String> {
  public final HashMap<String, String> cookies = new HashMap<>();
  public final ArrayList<Cookie> entries = new ArrayList<>();

  public CookieStore(Map<String, String> mimeHeaders) {
    String cookieHeader = mimeHeaders.get("cookie");
    if (cookieHeader != null) {
      for (String segment : cookieHeader.split(";")) {
        String[] parts = segment.trim().split("=");
        // Segments without exactly one '=' are skipped: "a=b=c" gives three parts and "a=" gives
        // one. A repeated name keeps its last value.
        if (parts.length == 2) {
          cookies.put(parts[0], parts[1]);
        }
      }
    }
  }

  public void writeTo(HeaderWriter writer) {
    for (Cookie cookie : entries) {
      writer.add(cookie.toHeader());
    }
  }

  @Override
  public Iterator<String> iterator() {
    return cookies.keySet().iterator();
  }
}

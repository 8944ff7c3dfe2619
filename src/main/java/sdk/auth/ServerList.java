/*
 * Parses a server-list JSON object into a version number and a list of name/URL pairs. The
 * constructor delegates to parseEntries, which reads ver and builds one UrlEntry per url_list
 * element.
 */
package sdk.auth;

import app.loader.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServerList {
    public int version;
    public List<UrlEntry> urlEntries;

    public ServerList(JSONObject jsonObject) {
        parseEntries(jsonObject);
    }

    public final void parseEntries(JSONObject jsonObject) {
        // A null or empty object leaves version 0 and urlEntries null; a missing or empty url_list
        // sets version but still leaves urlEntries null.
        if (jsonObject == null || jsonObject.length() <= 0) {
            return;
        }
        version = jsonObject.optInt("ver");
        JSONArray jsonArray = jsonObject.optJSONArray("url_list");
        if (jsonArray == null || jsonArray.length() <= 0) {
            return;
        }
        urlEntries = new ArrayList<>();
        int length = jsonArray.length();
        for (int i = 0; i < length; i++) {
            // A non-object element gives a null JSONObject, so its entry keeps null name and url
            // but is still added, keeping the list as long as the array.
            UrlEntry urlEntry = new UrlEntry(jsonArray.optJSONObject(i));
            urlEntry.parseJson(jsonArray.optJSONObject(i));
            urlEntries.add(urlEntry);
        }
    }

    public static class UrlEntry {

        public String name;

        public String url;

        public UrlEntry(JSONObject jsonObject) {
            parseJson(jsonObject);
        }

        public void parseJson(JSONObject jobj) {
            if (jobj == null) {
                Logger.debug("ServerListEntity", "decode UrlListEntity is emtpy");
                return;
            }
            // optString returns an empty string for a missing key, so a parsed object never leaves
            // these null.
            name = jobj.optString("name");
            url = jobj.optString("url");
        }
    }
}

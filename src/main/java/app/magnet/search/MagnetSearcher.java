/*
 * Runs magnet searches against thirteen numbered engine ids and reports each engine's result to a
 * shared TorrentListener. fetchRemoteConfig creates the main-thread Handler and stores the
 * downloaded config text. Engines 0 to 7 read that config through parseConfig, fill a URL template
 * and decrypt the reply. Engines 8 to 12 use fixed URL bases with their own regexes. Engines 0 to
 * 10 parse on new threads and post back through mainHandler, while 11 and 12 parse inside their
 * anonymous callbacks. Every list sent to onTorrentParsed first passes through filterAdult.
 */
package app.magnet.search;

import android.os.Handler;
import android.os.Looper;

import com.pridatra.download.entity.MagnetEntity;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import com.zhy.http.okhttp.request.RequestCall;

import app.download.listener.DownloadStateListener;
import app.download.listener.TorrentListener;
import app.download.settings.AppSettings;
import app.torrent.LexiconFilter;
import app.util.HtmlUtils;

import okhttp3.Call;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;

public class MagnetSearcher {

    public static String logTag = "SearchPlusModel";
    /**
     * Holds the response body stored by fetchRemoteConfig; parseConfig reads it as a JSON array
     * each time a configured engine is searched.
     */
    public static String configJson = "";
    /**
     * Set only when the config response arrives. After that, fetchRemoteConfig returns early
     * without sending a request.
     */
    public static boolean initialized = false;
    /**
     * Created in fetchRemoteConfig on the main Looper. Every parse task posts its result through
     * it, so it must exist before a search whose parsing runs on a worker thread.
     */
    public static Handler mainHandler;

    /**
     * The assignment expression returns the value just stored.
     */
    public static boolean setInitialized(boolean flag) {
        return initialized = flag;
    }

    public static String setConfigJson(String text) {
        return configJson = text;
    }

    public static String getLogTag() {
        return logTag;
    }

    /**
     * Used by the post runnables to attach a display name to parsed results.
     */
    public static String engineNameOf(int id) {
        return engineName(id);
    }

    public static Handler getMainHandler() {
        return mainHandler;
    }

    //搜索引擎专属函数
    public static void searchBtsow(final int id, String search, int page, final TorrentListener listener) {
        // For term abc and page 2 the URL is the remote base followed by abc/page/2. Any exception
        // thrown while building or executing is reported as code 3 and not rethrown.
        try {
            String url = AppSettings.remote("https://btsow.cam/search/") + search + "/page/" + page;
            String tag = "id -> " + id + " " + url;
            RequestCall call = OkHttpUtils
                    .get()
                    .url(url)
                    .build();
            call.execute(new BtsowCallback(id, call, listener));
        } catch (Exception e) {
            e.printStackTrace();
            listener.onProgress(id, 3);
        }
    }

    /**
     * Builds the URL as base, term, _hits_, page and .html. Unlike the engines above, this one
     * parses inside its own anonymous callback and calls the listener directly, without a post to
     * mainHandler.
     */
    public static void searchClb(int id, String search, int page, final TorrentListener listener) {
        try {
            String url = AppSettings.remote("http://clb0.xyz/s/") + search + "_hits_" + page + ".html";
            String tag = "id -> " + id + " " + url;
            RequestCall call = OkHttpUtils
                    .get()
                    .url(url)
                    .build();
            call.execute(new StringCallback() {
                // One counter per searchClb call, held by the anonymous callback, so retries of
                // this request share it.
                int retryCount = 0;

                @Override
                public void onError(Call httpCall, Exception e, int requestId) {
                    String tag = "id -> " + id + " onError";
                    retryCount++;
                    if (retryCount < AppSettings.maxRetryCount) {
                        // Re-executes the call captured from the enclosing method with this same
                        // callback, so the counter carries over to the next attempt.
                        call.execute(this);
                    } else {
                        listener.onProgress(id, 0);
                    }
                }

                @Override
                public void onResponse(String response, int requestId) {
                    String tag = "id -> " + id + " onResponse";
                    // Group 1 is the detail page name, which becomes the hash. Group 2 is the
                    // title, group 3 is the bold text after the creation-time label, and group 4
                    // is the bold text after the file-size label. Groups 3 and 4 are therefore set
                    // as time and size in reverse order below.
                    Pattern pattern = Pattern.compile("<h3><a href=\"/detail/(.*?).html\" target=\"_blank\">(.*?)</a></h3>[\\s\\S]*?创建时间： <b>(.*?)</b>[\\s\\S]*?文件大小：<b.*?>(.*?)</b>", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE);
                    Matcher matcher = pattern.matcher(response);
                    List<MagnetEntity> data = new ArrayList<>();
                    while (matcher.find()) {
                        MagnetEntity info = new MagnetEntity();
                        info.setTitle(HtmlUtils.unescapeHtml(matcher.group(2).trim()));
                        info.setHash("magnet:?xt=urn:btih:" + matcher.group(1));
                        info.setSize(matcher.group(4));
                        info.setTime(matcher.group(3));
                        data.add(info);
                    }
                    String _tag = "id -> " + id + " data.size " + data.size();
                    // An empty match list is reported as code 1. Otherwise the list goes through
                    // filterAdult, which may leave it empty.
                    if (data.size() != 0) {
                        listener.onTorrentParsed(id, engineNameOf(id), filterAdult(data));
                    } else {
                        listener.onProgress(id, 1);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            listener.onProgress(id, 3);
        }
    }

    /**
     * The URL is the remote base, the term, ?page= and the page number. Replies are parsed in
     * place, as in searchClb.
     */
    public static void searchClp3(final int id, String search, int page, final TorrentListener listener) {
        try {
            String url = AppSettings.remote("https://www.clp3.xyz/Search/") + search + "?page=" + page;
            String tag = "id -> " + id + " " + url;
            RequestCall call = OkHttpUtils
                    .get()
                    .url(url)
                    .build();
            call.execute(new StringCallback() {
                int retryCount = 0;

                @Override
                public void onError(Call httpCall, Exception e, int requestId) {
                    String tag = "id -> " + id + " onError";
                    retryCount++;
                    if (retryCount < AppSettings.maxRetryCount) {
                        call.execute(this);
                    } else {
                        listener.onProgress(id, 0);
                    }
                }

                @Override
                public void onResponse(String response, int requestId) {
                    String tag = "id -> " + id + " onResponse";
                    // The question mark is escaped to match literally. Group 1 is the hash between
                    // btih: and &dn=, group 2 the link text used as title, group 3 the first bold
                    // text taken as size, and group 4 the text between a closing i tag and the
                    // next closing span, taken as time.
                    Pattern pattern = Pattern.compile("<a href=\"magnet:\\?xt=urn:btih:(.*?)&dn=.*?\">(.*?)</a>[\\s\\S]*?<b>(.*?)</b>[\\s\\S]*?</i>(.*?)</span>", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE);
                    Matcher matcher = pattern.matcher(response);
                    List<MagnetEntity> data = new ArrayList<>();
                    while (matcher.find()) {
                        MagnetEntity info = new MagnetEntity();
                        info.setTitle(HtmlUtils.unescapeHtml(matcher.group(2).trim()));
                        info.setHash("magnet:?xt=urn:btih:" + matcher.group(1));
                        info.setSize(matcher.group(3));
                        info.setTime(matcher.group(4));
                        data.add(info);
                    }
                    String _tag = "id -> " + id + " data.size " + data.size();
                    if (data.size() != 0) {
                        listener.onTorrentParsed(id, engineNameOf(id), filterAdult(data));
                    } else {
                        listener.onProgress(id, 1);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            listener.onProgress(id, 3);
        }
    }

    /**
     * Parsing is done by FloodsCallback on a new thread; a failure while building or executing the
     * request reports code 3.
     */
    public static void searchFloods(int id, String search, int page, final TorrentListener listener) {
        try {
            String url = AppSettings.remote("https://floods.cf/infolist.php?q=") + search + "&m=&f=_all&s=&p=" + page;
            String tag = "id -> " + id + " " + url;
            RequestCall call = OkHttpUtils
                    .get()
                    .url(url)
                    .build();
            call.execute(new FloodsCallback(id, call, listener));
        } catch (Exception e) {
            e.printStackTrace();
            listener.onProgress(id, 3);
        }
    }

    /**
     * Same query as searchFloods except for the added td=2 parameter, with replies handled by
     * FloodsTdCallback.
     */
    public static void searchFloodsTd(int id, String search, int page, final TorrentListener listener) {
        try {
            String url = AppSettings.remote("https://floods.cf/infolist.php?q=") + search + "&m=&td=2&f=_all&s=&p=" + page;
            String tag = "id -> " + id + " " + url;
            RequestCall call = OkHttpUtils
                    .get()
                    .url(url)
                    .build();
            call.execute(new FloodsTdCallback(id, call, listener));
        } catch (Exception e) {
            e.printStackTrace();
            listener.onProgress(id, 3);
        }
    }

    /**
     * Keeps only the entries whose title is not blocked by {@link LexiconFilter}.
     */
    public static java.util.List<MagnetEntity> filterAdult(
            java.util.List<MagnetEntity> data) {
        // Builds a new list in the input's order; the loop only reads the input list.
        java.util.List<MagnetEntity> safe = new java.util.ArrayList<>();
        for (MagnetEntity item : data) {
            // Entries are kept only when LexiconFilter.isBlocked returns false for the title,
            // called with true as its second argument.
            if (!LexiconFilter.isBlocked(item.getTitle(), true)) {
                safe.add(item);
            }
        }
        return safe;
    }

    //注意本方法仅适用于后台分离配置的搜索引擎,需要解密，需要传不同的code，动态替换部分配置和%s
    public static void searchConfigured(final int id, int engineIndex, int sortMode, String search, int page, final TorrentListener listener) {
        // The stored JSON is parsed again on every call. A null result is reported as code 2, and
        // no request is sent.
        List<Map<String, String>> data = parseConfig();
        if (data == null) {
            listener.onProgress(id, 2);
            return;
        }
        // engineIndex selects the config array element at that position, so the config must hold
        // at least engineIndex + 1 entries.
        String url = data.get(engineIndex).get("url");
        String hot = data.get(engineIndex).get("hot");
        String time = data.get(engineIndex).get("time");
        String name_code = data.get(engineIndex).get("name_code");
        String hash_code = data.get(engineIndex).get("hash_code");
        String size_code = data.get(engineIndex).get("size_code");
        String time_code = data.get(engineIndex).get("time_code");

        // Mode 0 fills the template's second slot with the hot value and mode 1 with the time
        // value; any other mode leaves the template unformatted. For example, template a/%s/%s/%s
        // with search x, time t and page 2 in mode 1 gives a/x/t/2.
        switch (sortMode) {
            case 0:
                url = String.format(url, search, hot, page);
                break;
            case 1:
                url = String.format(url, search, time, page);
                break;
        }
        String tag = "id -> " + id + " " + url;
        executeRequest(id, url, name_code, hash_code, size_code, time_code, listener);
    }

    /**
     * Ids 0 to 7 map in pairs onto config entries 0 to 3, with even ids using mode 0 and odd ids
     * mode 1; for example, id 5 becomes entry 2 with mode 1. Ids 8 to 12 go to their own methods,
     * and any other id sends nothing and reports nothing.
     */
    public static void searchEngine(final int id, String search, int page, final TorrentListener listener) {
        switch (id) {
            case 0:
                searchConfigured(0, 0, 0, search, page, listener);
                break;
            case 1:
                searchConfigured(1, 0, 1, search, page, listener);
                break;
            case 2:
                searchConfigured(2, 1, 0, search, page, listener);
                break;
            case 3:
                searchConfigured(3, 1, 1, search, page, listener);
                break;
            case 4:
                searchConfigured(4, 2, 0, search, page, listener);
                break;
            case 5:
                searchConfigured(5, 2, 1, search, page, listener);
                break;
            case 6:
                searchConfigured(6, 3, 0, search, page, listener);
                break;
            case 7:
                searchConfigured(7, 3, 1, search, page, listener);
                break;
            case 8:
                searchBtsow(8, search, page, listener);
                break;
            case 9:
                searchFloods(9, search, page, listener);
                break;
            case 10:
                searchFloodsTd(10, search, page, listener);
                break;
            case 11:
                searchClp3(11, search, page, listener);
                break;
            case 12:
                searchClb(12, search, page, listener);
                break;
            default:
                break;
        }
    }

    public static void executeRequest(final int id, String url, String name_code, String hash_code, String size_code, String time_code, final TorrentListener listener) {
        try {
            RequestCall call = OkHttpUtils
                    .get()
                    .url(url)
                    .build();

            // The callback receives this same call object so that it can send the request again on
            // error.
            call.execute(new DecryptingCallback(call, id, listener, name_code, hash_code, size_code, time_code));
        } catch (Exception e) {
            e.printStackTrace();
            listener.onProgress(id, 3);
        }
    }

    /*
    解析远程搜索配置，每项含 url || hot || time || name_code || hash_code || size_code || time_code
     */
    public static List<Map<String, String>> parseConfig() {
        // Each array element must hold all seven keys. One missing key throws JSONException, which
        // makes the whole result null rather than a partial list.
        try {
            List<Map<String, String>> datas = new ArrayList<>();
            JSONArray rootData = new JSONArray(configJson);
            // Output position i matches array position i, which is what searchConfigured uses as
            // engineIndex.
            for (int i = 0; i < rootData.length(); i++) {
                String url = rootData.getJSONObject(i).getString("url");
                String hot = rootData.getJSONObject(i).getString("hot");
                String time = rootData.getJSONObject(i).getString("time");
                String name_code = rootData.getJSONObject(i).getString("name_code");
                String hash_code = rootData.getJSONObject(i).getString("hash_code");
                String size_code = rootData.getJSONObject(i).getString("size_code");
                String time_code = rootData.getJSONObject(i).getString("time_code");
                HashMap<String, String> item = new HashMap<>();
                item.put("url", url);
                item.put("hot", hot);
                item.put("time", time);
                item.put("name_code", name_code);
                item.put("hash_code", hash_code);
                item.put("size_code", size_code);
                item.put("time_code", time_code);
                datas.add(item);
            }
            return datas;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    //获取搜索配置并保存，同时初始化主线程Handler
    public static void fetchRemoteConfig(final DownloadStateListener listener) {
        // The Handler is created before the initialized check, so calling this method is what
        // makes mainHandler available even when the config is already loaded.
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        // Because initialized is set only on success, a fetch that ran out of retries lets a later
        // call try again.
        if (initialized) {
            return;
        }
        RequestCall call = OkHttpUtils
                .get()
                .url(AppSettings.remote("http://203.0.113.10/yq.php"))
                .build();

        call.execute(new StringCallback() {
            int retryCount = 0;

            @Override
            public void onError(Call httpCall, Exception e, int id) {
                // Counts attempts for this one fetch; once the count reaches
                // AppSettings.maxRetryCount, the listener's onStart is called and nothing more is
                // sent.
                retryCount++;
                if (retryCount < AppSettings.maxRetryCount) {
                    call.execute(this);
                } else {
                    listener.onStart();
                }
            }

            @Override
            public void onResponse(String response, int id) {
                // The flag and the config text are both stored before onStop, so the listener can
                // search right away.
                setInitialized(true);
                setConfigJson(response);
                listener.onStop();
            }
        });
    }

    /**
     * Fires all thirteen engines, ids 0 to 7 through searchEngine and 8 to 12 directly, the same
     * targets searchEngine would pick. Each engine reports to the listener on its own, under its
     * own id.
     */
    public static void searchAll(String search, int page, final TorrentListener listener) {
        for (int i = 0; i < 8; i++) {
            searchEngine(i, search, page, listener);
        }
        searchBtsow(8, search, page, listener);
        searchFloods(9, search, page, listener);
        searchFloodsTd(10, search, page, listener);
        searchClp3(11, search, page, listener);
        searchClb(12, search, page, listener);
    }

    /**
     * Maps ids 0 to 12 to display names; any other id gets a fallback name.
     */
    public static String engineName(int id) {
        String name = "";
        switch (id) {
            case 0:
                name = "电影天堂网址";
                break;
            case 1:
                name = "磁力多";
                break;
            case 2:
                name = "BT部落天堂";
                break;
            case 3:
                name = "BT电影天堂";
                break;
            case 4:
                name = "BT吧";
                break;
            case 5:
                name = "超人搜索";
                break;
            case 6:
                name = "磁力蜘蛛";
                break;
            case 7:
                name = "章鱼搜索";
                break;
            case 8:
                name = "BTSO";
                break;
            case 9:
                name = "BT哈哈";
                break;
            case 10:
                name = "大白菜";
                break;
            case 11:
                name = "磁力爬";
                break;
            case 12:
                name = "磁力宝";
                break;
            default:
                name = "未知引擎";
                break;
        }
        return name;
    }

}

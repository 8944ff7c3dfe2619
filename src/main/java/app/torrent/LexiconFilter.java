/*
 * Keeps four word lists parsed from a remote JSON lexicon and scores names against them. isBlocked
 * decides by how many listed words a name contains, and hasMagnetWord flags any magnet-list word.
 * fetchLexicon downloads the lexicon, and parseLexicon replaces the static lists, which stay null
 * until a load succeeds. Until then every count is zero, so nothing is blocked or flagged.
 */
package app.torrent;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import app.download.settings.AppSettings;

import okhttp3.Call;

public class LexiconFilter {
    public static boolean fetching = false;

    public static JSONArray countryWords;
    public static JSONArray magnetWords;
    public static JSONArray adultWords;
    public static JSONArray sexWords;

    public interface LexiconCallback {
        void onSuccess();
        void onFailure(String error);
    }

    public static void loadLexicon(String jsonString) {
        parseLexicon(jsonString);
    }

    /**
     * Counts list entries that occur as substrings of name, so a duplicated entry counts twice. A
     * null list throws inside the try and yields 0.
     */
    public static int countMatches(String name, JSONArray wordList) {
        int count = 0;
        try {
            for (int i = 0; i < wordList.size(); i++) {
                String word = wordList.getString(i);
                if (name.contains(word)) {
                    count++;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
        return count;
    }

    public static void fetchLexicon(final LexiconCallback cb) {
        try {
            if (fetching) return;
            com.zhy.http.okhttp.request.RequestCall call = OkHttpUtils.get().url(AppSettings.remote("http://api.lexicon.example/lexicon/")).build();

            // The same RequestCall is re-executed on error, so count lives on this callback
            // instance and survives the retries. Each retry is posted to run one second after onError.
            call.connTimeOut(10000).readTimeOut(10000).writeTimeOut(10000).execute(new StringCallback() {

                int count = 0;

                @Override
                public void onError(Call httpCall, Exception e, int id) {
                    // With maxRetryCount at 3, the first two errors each schedule a retry on the
                    // main thread and the third reports the error, so at most three requests are
                    // made.
                    count++;
                    if (count < AppSettings.maxRetryCount) {
                        new Handler(Looper.getMainLooper()).postDelayed(() -> call.execute(this), 1000);
                    } else {
                        cb.onFailure(e.toString());
                    }
                }

                @Override
                public void onResponse(String response, int id) {
                    // The body is parsed before onSuccess, so callers woken here see the new word lists.
                    loadLexicon(response);
                    cb.onSuccess();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            cb.onFailure(e.toString());
        }
    }

    /**
     * Expects an object whose data member holds country, magnet, no18 and sex objects, each with a
     * list array. The lists are replaced in that order. If a later key is missing, the earlier
     * lists are already new while the rest keep their old values, and the error is only printed.
     */
    public static void parseLexicon(String response){
        try {
            JSONObject json = (JSONObject) JSON.parse(response);
            JSONObject lexicon = json.getJSONObject("data");
            countryWords = lexicon.getJSONObject("country").getJSONArray("list");
            magnetWords = lexicon.getJSONObject("magnet").getJSONArray("list");
            adultWords = lexicon.getJSONObject("no18").getJSONArray("list");
            sexWords = lexicon.getJSONObject("sex").getJSONArray("list");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A single country word blocks. Two or more adult words block in either mode. Sex words are
     * counted only when isPorn is set, and five of them block. For example, with isPorn false, a
     * name holding one adult word and ten sex words is not blocked.
     */
    public static boolean isBlocked(String name, boolean isPorn) {
        int strongCount = 0;
        int mediumCount = 0;
        int weakCount = 0;
        strongCount = countMatches(name, countryWords);
        if (strongCount >= 1) {
            return true;
        }

        mediumCount = countMatches(name, adultWords);
        if (!isPorn) {
            if (mediumCount >= 2) {
                return true;
            }
        } else {
            if (mediumCount >= 2) {
                return true;
            }

            weakCount = countMatches(name, sexWords);
            if (weakCount >= 5) {
                return true;
            }
        }

        if (isPorn) {
            if ((strongCount + mediumCount + weakCount) > 8) {
                return true;
            }
        }

        return false;
    }

    public static boolean hasMagnetWord(String name) {
        int count = countMatches(name, magnetWords);
        return count >= 1;
    }
}

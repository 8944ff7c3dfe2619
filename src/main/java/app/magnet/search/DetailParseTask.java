/*
 * Scans one search page body with a single regex and builds a MagnetEntity for each match. It then
 * posts a success or empty runnable to the Handler from MagnetSearcher.getMainHandler, which
 * fetchRemoteConfig must already have created. Each posted runnable keeps this task, so it can
 * reach the callback's listener and engine id.
 */
package app.magnet.search;

import com.pridatra.download.entity.MagnetEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Background worker that regex-extracts magnet entries from the search HTML.
 * Hands the result back to {@link DetailPostSuccess} / {@link DetailPostEmpty}
 * on the main thread.
 */
public class DetailParseTask implements Runnable {
    public final BtsowCallback callback;
    public final String response;

    public DetailParseTask(BtsowCallback callback, String response) {
        this.callback = callback;
        this.response = response;
    }

    @Override
    public void run() {
        // Group 1 is the text after detail/hash/ up to the quote, group 2 the title attribute, and
        // groups 3 and 4 the contents of the next size and date divs. The lazy [\s\S]*? spans let
        // one entry cross line breaks without running into the next entry.
        Pattern pattern = Pattern.compile(
                "detail/hash/(.*?)\" title=\"(.*?)\">[\\s\\S]*?size\">(.*?)</div>[\\s\\S]*?date\">(.*?)</div>",
                Pattern.CASE_INSENSITIVE | Pattern.MULTILINE);
        Matcher matcher = pattern.matcher(response);
        List<MagnetEntity> data = new ArrayList<>();
        while (matcher.find()) {
            MagnetEntity info = new MagnetEntity();
            info.setTitle(matcher.group(2));
            // A capture of ABC becomes magnet:?xt=urn:btih:ABC.
            info.setHash("magnet:?xt=urn:btih:" + matcher.group(1));
            info.setSize(matcher.group(3));
            info.setTime(matcher.group(4));
            data.add(info);
        }
        if (data.size() != 0) {
            MagnetSearcher.getMainHandler().post(new DetailPostSuccess(this, data));
        } else {
            MagnetSearcher.getMainHandler().post(new DetailPostEmpty(this));
        }
    }
}

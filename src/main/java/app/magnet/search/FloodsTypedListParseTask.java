/*
 * Parses the td=2 list reply with the same removal step and pattern as the plain list parser. Each
 * match gives a title and an href, and size and time get a placeholder. It posts
 * FloodsTypedListPostSuccess or FloodsTypedListPostEmpty to the main Handler, so listener calls
 * happen on the main thread.
 */
package app.magnet.search;

import com.pridatra.download.entity.MagnetEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Background worker that extracts magnet entries from the floods
 * typed-list response markup, then posts the outcome back to the main
 * thread.
 */
public class FloodsTypedListParseTask implements Runnable {
    public final FloodsTdCallback callback;
    public final String response;

    public FloodsTypedListParseTask(FloodsTdCallback callback, String response) {
        this.callback = callback;
        this.response = response;
    }

    @Override
    public void run() {
        // Removes one item that shares the list-group-item opening tag with real entries, so the
        // pattern cannot start there and pull it into the first title.
        String temp = response.replaceAll(
                "<li class=\"list-group-item\"><i class=\"fa fa-home fa-fw\"></i>result</li>", "");
        // Group 1 runs from an entry's opening tag to its first br and becomes the trimmed title.
        // Group 2 is the link's href, which is stored without a magnet prefix.
        Pattern pattern = Pattern.compile(
                "<li class=\"list-group-item\">([\\s\\S]*?)<br>[\\s\\S]*?href=\"(.*?)\">(.*?)</a></a></li>",
                Pattern.CASE_INSENSITIVE | Pattern.MULTILINE);
        Matcher matcher = pattern.matcher(temp);
        List<MagnetEntity> data = new ArrayList<>();
        while (matcher.find()) {
            MagnetEntity info = new MagnetEntity();
            info.setTitle(matcher.group(1).trim());
            info.setHash(matcher.group(2));
            // The pattern captures neither size nor date, so both get a fixed placeholder text.
            info.setSize("未知");
            info.setTime("未知");
            data.add(info);
        }
        String _tag = "id -> " + callback.engineId + " data.size " + data.size();
        if (data.size() != 0) {
            MagnetSearcher.getMainHandler().post(new FloodsTypedListPostSuccess(this, data));
        } else {
            MagnetSearcher.getMainHandler().post(new FloodsTypedListPostEmpty(this));
        }
    }
}

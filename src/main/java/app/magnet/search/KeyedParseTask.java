/*
 * Compiles the four pattern strings held by its DecryptingCallback and runs each one separately
 * over the decrypted text. The nth name match is paired with the nth hash, size and time matches.
 * Every group 1 is HTML-unescaped, and the hash also gets a magnet URI prefix. The entries are
 * posted to the main Handler as KeyedPostSuccess, or KeyedPostEmpty when none were built.
 */
package app.magnet.search;

import com.pridatra.download.entity.MagnetEntity;

import app.util.HtmlUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Background worker that extracts magnet entries from the decrypted
 * search-result markup with the configured patterns, then posts both the
 * success and the empty-result outcomes back to the main thread.
 */
public class KeyedParseTask implements Runnable {
    public final DecryptingCallback callback;
    public final String decrypted;

    public KeyedParseTask(DecryptingCallback callback, String decrypted) {
        this.callback = callback;
        this.decrypted = decrypted;
    }

    @Override
    public void run() {
        // The patterns are compiled again on every run. Each one needs at least one capturing
        // group, because group(1) is read for every match.
        Matcher nameMatcher = Pattern.compile(callback.nameCode).matcher(decrypted);
        Matcher hashMatcher = Pattern.compile(callback.hashCode).matcher(decrypted);
        Matcher sizeMatcher = Pattern.compile(callback.sizeCode).matcher(decrypted);
        Matcher timeMatcher = Pattern.compile(callback.timeCode).matcher(decrypted);
        List<MagnetEntity> data = new ArrayList<>();
        // The loop stops as soon as any matcher finds nothing more, so the entry count is the
        // smallest match count. For example, 10 names, 10 hashes and 9 sizes give 9 entries.
        // Pairing by position is only right when the four match lists line up one to one.
        while (nameMatcher.find() && hashMatcher.find() && sizeMatcher.find() && timeMatcher.find()) {
            MagnetEntity info = new MagnetEntity();
            info.setTitle(HtmlUtils.unescapeHtml(nameMatcher.group(1)));
            // The hash is unescaped before the prefix is added, so a capture of ABC yields
            // magnet:?xt=urn:btih:ABC.
            info.setHash("magnet:?xt=urn:btih:" + HtmlUtils.unescapeHtml(hashMatcher.group(1)));
            info.setSize(HtmlUtils.unescapeHtml(sizeMatcher.group(1)));
            info.setTime(HtmlUtils.unescapeHtml(timeMatcher.group(1)));
            data.add(info);
        }
        if (data.size() != 0) {
            MagnetSearcher.getMainHandler().post(new KeyedPostSuccess(this, data));
        } else {
            MagnetSearcher.getMainHandler().post(new KeyedPostEmpty(this));
        }
    }
}

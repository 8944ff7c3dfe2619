/*
 * Feeds fixed page snippets straight into the magnet-search parse tasks and records each
 * TorrentListener call as a plain string, so one list comparison checks titles, hashes, sizes,
 * times, source names and dropped titles together. Before each test a small lexicon JSON is loaded
 * into LexiconFilter and MagnetSearcher gets a main-looper handler. Other tests check
 * LexiconFilter's word matching, its fetch from the local server and from a port that is not
 * listening, and MagnetUtil's hash handling.
 */
package app.magnet.search;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.pridatra.download.Host;
import com.pridatra.download.entity.MagnetEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import app.download.fragment.DownloadListTest;
import app.download.listener.TorrentListener;
import app.torrent.LexiconFilter;
import app.util.MagnetUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The magnet-search parse tasks, LexiconFilter's word matching and MagnetUtil's hash extraction. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SearchPartsTest {
    /**
     * A 40-character lowercase hex hash used in every snippet and expected in every result.
     */
    static final String HASH = "87f73f750c48710c4acfe3537e62b27a2b5a15e7";

    /**
     * Holds listener output in call order; JUnit builds a new instance for each test, so each test
     * starts with an empty list.
     */
    final List<String> answers = new ArrayList<>();
    final TorrentListener listener = new TorrentListener() {
        @Override
        public void onProgress(int id, int code) {
            // Progress calls are recorded as 'id progress code', which is how the empty page shows
            // up in the parse test.
            answers.add(id + " progress " + code);
        }

        @Override
        public void onTorrentParsed(int id, String sourceName, List<MagnetEntity> torrents) {
            for (MagnetEntity e : torrents) {
                // One entry per parsed torrent, fields joined by '|' so the assert can state each
                // field.
                answers.add(id + " " + sourceName + "|" + e.getTitle() + "|" + e.getHash() + "|" + e.getSize() + "|" + e.getTime());
            }
        }
    };

    @Before
    public void lexicon() {
        // Results posted through this handler reach the listener only once run() idles the main
        // looper.
        MagnetSearcher.mainHandler = new Handler(Looper.getMainLooper());
        // Four lists under data, country, magnet, no18 and sex, give the words that the filter
        // tests match.
        LexiconFilter.loadLexicon("{\"data\":{\"country\":{\"list\":[\"禁映国\"]},\"magnet\":{\"list\":[\"广告磁力\"]},"
                + "\"no18\":{\"list\":[\"成人\",\"无码\"]},\"sex\":{\"list\":[\"色情\",\"裸露\",\"激情\",\"艳舞\",\"偷拍\"]}}}");
    }

    void run(Runnable task) {
        // Runs the task on the test thread, then idles the main looper so posted results arrive
        // before the asserts.
        task.run();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void parseTasksReadTheirPageShapesAndDropBlockedTitles() {
        // Two rows with the same hash; the second title carries the lexicon's country word and
        // must be dropped.
        run(new DetailParseTask(new BtsowCallback(8, null, listener),
                "<a href=\"/magnet/detail/hash/" + HASH + "\" title=\"Movie A\"><div class=\"size\">2.1 GB</div><div class=\"date\">2012-05-06</div></a>\n"
                        + "<a href=\"/magnet/detail/hash/" + HASH + "\" title=\"Movie 禁映国\"><div class=\"size\">1 GB</div><div class=\"date\">2013-01-01</div></a>"));
        // The first item has no magnet link and yields nothing; the second has a title but no size
        // or date, so both fields get the placeholder in the expected list.
        run(new FloodsListParseTask(new FloodsCallback(9, null, listener),
                "<li class=\"list-group-item\"><i class=\"fa fa-home fa-fw\"></i>result</li>\n"
                        + "<li class=\"list-group-item\"> Movie B <br><a><a href=\"magnet:?xt=urn:btih:" + HASH + "\">magnet</a></a></li>"));
        // The keyed task takes its four regexes from the callback; the &amp; entity in the name
        // must come out as a plain &.
        run(new KeyedParseTask(new DecryptingCallback(null, 0, listener, "<td class=\"name\">(.*?)</td>",
                "<td class=\"hash\">(.*?)</td>", "<td class=\"size\">(.*?)</td>", "<td class=\"time\">(.*?)</td>"),
                "<tr><td class=\"name\">Tom &amp; Jerry</td><td class=\"hash\">" + HASH
                        + "</td><td class=\"size\">700 MB</td><td class=\"time\">1940-02-10</td></tr>"));
        // A page with no results gives progress code 1 for id 8 instead of torrents.
        run(new DetailParseTask(new BtsowCallback(8, null, listener), "<html>nothing</html>"));
        assertEquals(List.of(
                "8 BTSO|Movie A|magnet:?xt=urn:btih:" + HASH + "|2.1 GB|2012-05-06",
                "9 BT哈哈|Movie B|magnet:?xt=urn:btih:" + HASH + "|未知|未知",
                "0 电影天堂网址|Tom & Jerry|magnet:?xt=urn:btih:" + HASH + "|700 MB|1940-02-10",
                "8 progress 1"), answers);
    }

    @Test
    public void lexiconFilterMatchesWords() {
        // Each occurrence counts, so two copies of one adult word make 2; null text counts 0.
        assertEquals(2, LexiconFilter.countMatches("成人成人无码", LexiconFilter.adultWords));
        assertEquals(0, LexiconFilter.countMatches(null, LexiconFilter.adultWords));
        assertTrue(LexiconFilter.isBlocked("禁映国影片", false));
        // The flag changes how adult and sex words count, as these cases pin: with true one adult
        // word does not block and the sex words block only when all five appear; with false two
        // adult words block and all five sex words do not.
        assertFalse(LexiconFilter.isBlocked("成人影片", true));
        assertTrue(LexiconFilter.isBlocked("成人无码影片", false));
        assertFalse(LexiconFilter.isBlocked("色情裸露激情艳舞", true));
        assertTrue(LexiconFilter.isBlocked("色情裸露激情艳舞偷拍", true));
        assertFalse(LexiconFilter.isBlocked("色情裸露激情艳舞偷拍", false));
        assertTrue(LexiconFilter.hasMagnetWord("含广告磁力"));
        assertFalse(LexiconFilter.hasMagnetWord("电影"));
    }

    /** The app's lexicon fetch: the word lists from the server are in place when onSuccess runs. */
    @Test
    public void fetchedLexiconIsParsedBeforeSuccess() throws Exception {
        // This test uses the local server, whose lexicon must contain the word checked in
        // onSuccess.
        server.StandInServer.start();
        List<Boolean> seen = new ArrayList<>();
        LexiconFilter.fetchLexicon(new LexiconFilter.LexiconCallback() {
            public void onSuccess() { seen.add(LexiconFilter.hasMagnetWord("恶意链接")); }
            public void onFailure(String error) { }
        });
        // Waits up to 10 s for onSuccess to record its check.
        DownloadListTest.waitFor(() -> !seen.isEmpty(), 10000);
        assertEquals(List.of(true), seen);
    }

    /** A lexicon server that is down: the fetch retries and fails without holding the main thread up. */
    @Test
    public void failedLexiconFetchRetriesWithoutBlockingMainThread() throws Exception {
        // Points the server property at port 1 on localhost, where the fetch is expected to fail
        // to connect.
        System.setProperty("download.server", "http://127.0.0.1:1");
        List<String> failures = new ArrayList<>();
        LexiconFilter.fetchLexicon(new LexiconFilter.LexiconCallback() {
            public void onSuccess() { }
            public void onFailure(String error) { failures.add(error); }
        });
        long longest = 0;
        // Pumps the main thread for up to 10 s until a failure arrives, timing each Host.run call.
        for (long end = System.currentTimeMillis() + 10000; failures.isEmpty() && System.currentTimeMillis() < end; Thread.sleep(20)) {
            long t = System.currentTimeMillis();
            Host.run(1000);
            longest = Math.max(longest, System.currentTimeMillis() - t);
        }
        // Exactly one failure callback once the retries are done, not one per attempt.
        assertEquals(1, failures.size());
        // No single Host.run call may take 500 ms or more, so the retries never wait on the main
        // thread.
        assertTrue("main thread held " + longest + " ms", longest < 500);
    }

    @Test
    public void magnetUtilExtractsHash() {
        // An uppercase hash comes back lowercase and without the parameter after it.
        assertEquals(HASH, MagnetUtil.extractHash("magnet:?xt=urn:btih:" + HASH.toUpperCase() + "&dn=x"));
        // The 32-character form of a hash must give the same 40-character HASH.
        assertEquals(HASH, MagnetUtil.extractHash("magnet:?xt=urn:btih:Q73T65IMJBYQYSWP4NJX4YVSPIVVUFPH"));
        // A hash in neither form falls back to the decimal hashCode of the whole link.
        assertEquals(String.valueOf("magnet:?xt=urn:btih:short".hashCode()), MagnetUtil.extractHash("magnet:?xt=urn:btih:short"));
        // containsHash is false for the 40-character hex form and true for the 32-character form,
        // as these two cases pin.
        assertFalse(MagnetUtil.containsHash("magnet:?xt=urn:btih:" + HASH));
        assertTrue(MagnetUtil.containsHash("magnet:?xt=urn:btih:Q73T65IMJBYQYSWP4NJX4YVSPIVVUFPH"));
    }
}

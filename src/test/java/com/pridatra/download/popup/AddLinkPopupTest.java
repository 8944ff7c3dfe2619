/*
 * Robolectric tests of the add-link popup opened from the first home tile. A typed link is
 * submitted and the toast is read. The tests then check the DBFlow DownloadTask rows,
 * DownloadFragment's task lists and the files in the download folder. HTTP content is served by a
 * JDK HttpServer set up through DownloadListTest.serve, and ed2k files come from the folder named
 * by download.swarm.
 */
package com.pridatra.download.popup;

import android.util.Base64;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;
import com.pridatra.download.R;
import com.pridatra.download.activity.MainActivity;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import app.download.fragment.DownloadListTest;
import app.download.fragment.DownloadFragment;
import app.download.model.DownloadTask;
import app.download.settings.AppSettings;
import app.torrent.LexiconFilter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AddLinkPopupTest {
    @BeforeClass
    public static void servers() throws Exception {
        server.StandInServer.start();
    }

    @After
    public void tearDown() {
        com.pridatra.download.Host.endProcess();
    }

    /**
     * Clicks the view at adapter position 0 of rv_menu, runs 200, then looks the popup up in the
     * main activity by its class. The first test asserts that one was found.
     */
    static AddLinkPopup openFromHomeTile(MainActivity main) {
        RecyclerView menu = main.findViewById(R.id.rv_menu);
        menu.findViewHolderForAdapterPosition(0).itemView.performClick();
        DownloadListTest.run(200);
        return TorrentPopupsTest.find(main, AddLinkPopup.class);
    }

    /**
     * Sets the link text, taps download, runs 200 and returns the latest toast. A click that shows
     * no toast would return an older text.
     */
    static String submit(AddLinkPopup popup, String link) {
        ((EditText) popup.findViewById(R.id.link_edt)).setText(link);
        popup.findViewById(R.id.down_btn).performClick();
        DownloadListTest.run(200);
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Every DownloadTask row, in the order the query returns them. The second test reads index 0
     * and index 2 as the first and third tasks added.
     */
    static List<DownloadTask> rows() {
        return SQLite.select().from(DownloadTask.class).where().queryList();
    }

    /** An http link typed into AddLinkPopup (home tile "添加链接") becomes a DB row and a list row, and the engine downloads it into the download folder. */
    @Test
    public void httpLinkBecomesTaskThatDownloads() throws Exception {
        byte[] content = DownloadListTest.bytes(300_000);
        HttpServer http = DownloadListTest.serve("/movie.bin", content, 150);
        // The server is stopped in finally whether the checks pass or throw.
        try {
            MainActivity main = DownloadListTest.startMain();
            AddLinkPopup popup = openFromHomeTile(main);
            assertNotNull(popup);
            String url = DownloadListTest.base(http) + "/movie.bin";
            assertEquals("已添加到下载列表", submit(popup, url));
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            List<DownloadTask> rows = rows();
            assertEquals(1, rows.size());
            assertEquals(url, rows.get(0).getUrl());
            assertEquals("movie.bin", rows.get(0).getName());
            // The row's save path is the custom download folder. The file there is compared byte
            // for byte once one task has completed.
            assertEquals(AppSettings.getCustomDownloadSavePath(), rows.get(0).getSavePath());
            assertEquals(url, DownloadFragment.downloadingTasks.get(0).getUrl());
            File file = new File(AppSettings.getCustomDownloadSavePath(), "movie.bin");
            // Waits up to 20000 for completedTasks to reach 1 before reading the file.
            DownloadListTest.waitFor(() -> DownloadFragment.completedTasks.size() == 1, 20000);
            assertArrayEquals(content, Files.readAllBytes(file.toPath()));
        } finally {
            http.stop(0);
        }
    }

    /** Link kinds: thunder decodes to its URL, ed2k and ftp go the same handler; a repeat, a lexicon word, an empty and an unknown link are refused with the app's messages. */
    @Test
    public void otherSchemesGoTheSameHandlerAndBadLinksAreRefused() throws Exception {
        byte[] content = DownloadListTest.bytes(1000);
        HttpServer http = DownloadListTest.serve("/a.txt", content, 0);
        File swarm = Files.createTempDirectory("swarm").toFile();
        Files.write(new File(swarm, "song.mp3").toPath(), DownloadListTest.bytes(2000));
        // The ed2k link below is served from this folder. The property is cleared in finally.
        System.setProperty("download.swarm", swarm.getPath());
        try {
            MainActivity main = DownloadListTest.startMain();
            DownloadListTest.waitFor(() -> LexiconFilter.magnetWords != null, 10000);
            AddLinkPopup popup = openFromHomeTile(main);
            String url = DownloadListTest.base(http) + "/a.txt";
            // The thunder link is Base64 of "AA" + url + "ZZ". The popup must strip both markers
            // to get the url, which is why the next submit of the plain url is refused as a
            // duplicate.
            String thunder = "thunder://" + Base64.encodeToString(("AA" + url + "ZZ").getBytes(), Base64.NO_WRAP);
            assertEquals("已添加到下载列表", submit(popup, thunder));
            assertEquals("下载任务已存在", submit(popup, url));
            // The ed2k name and size of 2000 match song.mp3 in the swarm folder, and it completes
            // as the second task.
            assertEquals("已添加到下载列表", submit(popup, "ed2k://|file|song.mp3|2000|0123456789ABCDEF0123456789ABCDEF|/"));
            // The ftp link points at port 1 and is added all the same. Only the http and ed2k
            // tasks are expected to complete.
            assertEquals("已添加到下载列表", submit(popup, "ftp://127.0.0.1:1/f.iso"));
            assertEquals(3, rows().size());
            // Row 0 holds the decoded url, not the thunder link. Row 2 is the ftp task, named
            // f.iso from its path.
            assertEquals(url, rows().get(0).getUrl());
            assertEquals("f.iso", rows().get(2).getName());
            DownloadListTest.waitFor(() -> DownloadFragment.completedTasks.size() == 2, 20000);
            assertArrayEquals(content, Files.readAllBytes(new File(AppSettings.getCustomDownloadSavePath(), "a.txt").toPath()));
            assertEquals(2000, new File(AppSettings.getCustomDownloadSavePath(), "song.mp3").length());

            // Refused by the lexicon filter, whose words the test waited for above. This refusal
            // and the two below add no row.
            assertEquals("违规磁力链接，禁止解析", submit(popup, "http://127.0.0.1/恶意链接.zip"));
            assertEquals("错误的解析链接", submit(popup, ""));
            assertEquals("错误的解析链接", submit(popup, "gopher://127.0.0.1/a"));
            assertEquals(3, rows().size());
        } finally {
            http.stop(0);
            System.clearProperty("download.swarm");
        }
    }
}

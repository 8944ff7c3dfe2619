/*
 * Drives the middle bottom-navigation tab end to end against a local HTTP server that serves ten
 * bytes. The tap starts AddTaskActivity. A link typed there and the download button create one
 * database row. The test then waits for the completion notice, checks the saved file, the
 * completed list and the notice title, and checks that back returns to MainActivity. Process state
 * is cleared after each test.
 */
package com.pridatra.download.activity;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;

import com.pridatra.download.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;

import app.download.model.DownloadTask;
import app.download.settings.AppSettings;

import com.raizlabs.android.dbflow.sql.language.SQLite;

import static com.pridatra.download.popup.TorrentPopupsTest.main;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The middle "新建" tab's AddTaskActivity takes a link and makes it a task. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AddTaskActivityTest {
    @BeforeClass
    public static void servers() throws Exception {
        server.StandInServer.start();
    }

    @After
    public void forgetSettings() {
        // Clears preferences, queued tasks and looping threads so the next test starts fresh.
        com.pridatra.download.Host.endProcess();
    }

    /**
     * Returns the first posted notification title ending in 下载完成, or null while there is none.
     */
    static String done(android.app.NotificationManager notices) {
        for (android.app.Notification n : shadowOf(notices).getAllNotifications()) {
            String title = n.extras.getString(android.app.Notification.EXTRA_TITLE);
            if (title != null && title.endsWith("下载完成")) return title;
        }
        return null;
    }

    @Test
    public void newTaskTabTurnsHttpLinkIntoDownloadedTask() throws Exception {
        // Port 0 takes any free port on loopback, and the link is built from the port that was
        // chosen.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        byte[] body = "0123456789".getBytes();
        http.createContext("/clip.bin", exchange -> {
            // The length header is exactly ten, matching the body, so the client reads the whole
            // file.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        http.start();
        try {
            // The bottom navigation's second child is the middle tab.
            MainActivity main = main(new Intent());
            ((ViewGroup) main.findViewById(R.id.bottomNav)).getChildAt(1).performClick();
            // The tab only starts AddTaskActivity, and the test builds it from that intent.
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(AddTaskActivity.class.getName(), next.getComponent().getClassName());
            AddTaskActivity add = Robolectric.buildActivity(AddTaskActivity.class, next).setup().get();
            String link = "http://127.0.0.1:" + http.getAddress().getPort() + "/clip.bin";
            ((EditText) add.findViewById(R.id.link_edt)).setText(link);
            add.findViewById(R.id.down_btn).performClick();

            // The rows are read right after the click, so the row must be written during the
            // click, before any looper time passes.
            List<DownloadTask> rows = SQLite.select().from(DownloadTask.class).where().queryList();
            assertEquals(1, rows.size());
            assertEquals(link, rows.get(0).getUrl());
            assertEquals("clip.bin", rows.get(0).getName());
            File file = new File(AppSettings.getCustomDownloadSavePath(), "clip.bin");
            android.app.NotificationManager notices = main.getSystemService(android.app.NotificationManager.class);
            // Each round sleeps 100 ms of real time for the download thread and runs 100 ms of
            // looper time for its posted results, up to about ten seconds.
            for (int i = 0; i < 100 && done(notices) == null; i++) {
                Thread.sleep(100);
                com.pridatra.download.Host.run(100);
            }
            // The file lands in the configured save path under the name taken from the URL.
            assertEquals("0123456789", new String(Files.readAllBytes(file.toPath())));
            assertEquals(1, MainActivity.getCurrentDownloadFragment().getCompletedTaskList().size());
            assertEquals("clip.bin下载完成", done(notices)); // the status-bar notice setting is on by default

            // Back from the add screen must start MainActivity again.
            add.onBackPressed();
            assertEquals(MainActivity.class.getName(), shadowOf(add).getNextStartedActivity().getComponent().getClassName());
        } finally {
            // The server stops in finally, so a failed assertion does not leave it bound.
            http.stop(0);
        }
    }
}

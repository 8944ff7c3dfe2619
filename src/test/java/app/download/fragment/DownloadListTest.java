/*
 * Robolectric tests of the download list screen: each test seeds DownloadTask rows, starts
 * MainActivity, drives rows, menus and dialogs, then checks DownloadFragment's static task lists,
 * the database, files on disk, the sound pool and notifications. A loopback HttpServer built by
 * serve paces its output so transfers last long enough to watch while running. prepare must come
 * before seed, because seed stores the save path from AppSettings, and seeding comes before
 * startMain so the lists open with those rows. Host.run advances the app, and waitFor pairs it
 * with real sleeps because the engine works on other threads.
 */
package app.download.fragment;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.e4a.runtime.android.E4Aapplication;
import com.kongzue.dialogx.dialogs.BottomMenu;
import com.kongzue.dialogx.dialogs.InputDialog;
import com.kongzue.dialogx.dialogs.MessageDialog;
import com.kongzue.dialogx.interfaces.BaseDialog;
import com.pridatra.download.Host;
import com.pridatra.download.R;
import com.pridatra.download.activity.MainActivity;
import com.pridatra.download.adapter.DownloadAdapter;
import com.pridatra.download.popup.TaskActionPopup;
import com.pridatra.download.popup.TorrentPopupsTest;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.download.DownloadEngine;
import app.download.model.DownloadTask;
import app.download.model.DownloadTaskAdapter;
import app.download.settings.AppSettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadListTest {
    @BeforeClass
    public static void servers() throws Exception {
        // Started once for the whole class, before any test.
        server.StandInServer.start();
    }

    // ---- helpers shared by the download tests ----

    public static void run(long millis) {
        Host.run(millis);
    }

    /** Lets the main looper and the app's threads run until cond holds. */
    public static void waitFor(BooleanSupplier cond, long millis) throws InterruptedException {
        // The condition is checked before any work, so one that already holds returns at once;
        // otherwise each round runs the looper 100 ms and sleeps 50 ms of real time until the
        // deadline fails the test.
        long end = System.currentTimeMillis() + millis;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            Host.run(100);
            Thread.sleep(50);
        }
    }

    public static byte[] bytes(int size) {
        byte[] b = new byte[size];
        // Deterministic filler: i=0 gives 7, i=1 gives 38, and i=9 gives 286, which the cast wraps
        // to 30.
        for (int i = 0; i < size; i++) b[i] = (byte) (i * 31 + 7);
        return b;
    }

    /** A local http server sending content at path in 32 KB pieces, pausing pauseMs after each. */
    public static HttpServer serve(String path, byte[] content, long pauseMs) throws Exception {
        // Port 0 lets the OS pick a free port on the loopback address; base reads it back.
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // A cached pool serves each request on its own thread, so several paced downloads run side
        // by side instead of queuing.
        http.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        http.createContext(path, ex -> {
            // Declares the full length up front, so the client knows the total size before the
            // body arrives.
            ex.sendResponseHeaders(200, content.length);
            try (OutputStream out = ex.getResponseBody()) {
                // For 2,000,000 bytes this writes 61 pieces of 32,768 and a last one of 1,152;
                // with 100 ms after each, about 6.2 s in all.
                for (int i = 0; i < content.length; i += 32 * 1024) {
                    out.write(content, i, Math.min(32 * 1024, content.length - i));
                    out.flush();
                    if (pauseMs > 0) Thread.sleep(pauseMs);
                }
            } catch (Exception e) {
                // the client went away
            }
        });
        http.start();
        return http;
    }

    public static String base(HttpServer http) {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** Storage mounted and granted, and the database open, as before the main screen starts. */
    public static void prepare() {
        // Skipping initStorage when storage is already ready lets startMain call prepare again
        // after a test already has.
        Host.storage();
        Host.grantStorage();
        if (!E4Aapplication.getInstance().isStorageReady()) E4Aapplication.getInstance().initStorage();
    }

    /** A task row as the app stores it. */
    public static long seed(String url, String name, int status) {
        // Stores taskId 0, fileIndex -1, progress 0 and downloadEngine 1 with the current save
        // path, and returns the new row's id for later lookups; in these tests status 2 rows show
        // under completed and status 0 rows under downloading.
        return SQLite.insert(DownloadTask.class).columns(DownloadTaskAdapter.taskIdColumn, DownloadTaskAdapter.urlColumn,
                DownloadTaskAdapter.nameColumn, DownloadTaskAdapter.savePathColumn, DownloadTaskAdapter.statusColumn,
                DownloadTaskAdapter.fileIndexColumn, DownloadTaskAdapter.progressColumn, DownloadTaskAdapter.downloadEngineColumn)
                .values(0L, url, name, AppSettings.getCustomDownloadSavePath(), status, -1, 0, 1).executeInsert();
    }

    /** The main screen with the download service bound, showing the download tab. */
    public static MainActivity startMain() throws InterruptedException {
        prepare();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Binding the download service is asynchronous, so the test waits until the application
        // holds the binder.
        waitFor(() -> E4Aapplication.getInstance().getBinder() != null, 10000);
        ((ViewPager) main.findViewById(R.id.viewPager)).setCurrentItem(1);
        // Gives the newly shown page time to attach and lay out its list.
        Host.run(300);
        return main;
    }

    /** The row at position once the list has laid out its latest changes (null if it has none there). */
    public static DownloadAdapter.ViewHolder row(DownloadListFragment page, int position) {
        RecyclerView list = page.getMyRecyclerView();
        // Up to 30 rounds of 100 ms; a holder still bound to an older position, or a list with
        // pending updates or running animations, is rejected so callers never get a stale row.
        for (int i = 0; i < 30; i++) {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
            if (holder != null && holder.getAdapterPosition() == position && !list.hasPendingAdapterUpdates() && !list.isAnimating()) {
                return (DownloadAdapter.ViewHolder) holder;
            }
            Host.run(100);
        }
        return null;
    }

    @After
    public void tearDown() {
        com.pridatra.download.Host.endProcess();
    }

    public static <T extends BaseDialog> T dialog(Class<T> type) {
        T found = null;
        for (BaseDialog d : BaseDialog.getRunningDialogList()) {
            // No break, so among several shown dialogs of the type the last one in the running
            // list wins.
            if (type.isInstance(d) && d.isShow()) found = type.cast(d);
        }
        return found;
    }

    /** Opens the row's menu and picks the item with this label, as the BottomMenu does. */
    static void menu(DownloadListFragment page, int position, String label) {
        // A missing row makes this throw NullPointerException, failing the test at the click.
        row(page, position).itemView.performClick();
        Host.run(300);
        BottomMenu menu = dialog(BottomMenu.class);
        List<CharSequence> items = menu.getMenuList();
        assertTrue(items.contains(label));
        // Calls the menu's own listener with the label and its index, then dismisses the menu so
        // later dialog lookups cannot return it.
        menu.getOnMenuItemClickListener().onClick(menu, label, items.indexOf(label));
        menu.dismiss();
        Host.run(300);
    }

    public static void ok() {
        // Confirms the last matching shown MessageDialog through its positive button.
        dialog(MessageDialog.class).getDialogImpl().btnSelectPositive.performClick();
        Host.run(300);
    }

    static List<DownloadTask> rows() {
        return SQLite.select().from(DownloadTask.class).where().queryList();
    }

    // ---- tests ----

    /** A running task's row shows the progress, speed and remaining time the engine reports; its button pauses it. */
    @Test
    public void downloadingRowShowsProgressSpeedAndRemainingTime() throws Exception {
        // 2,000,000 bytes paced at 100 ms per 32 KB take about 6 s, long enough to read the row
        // while it runs.
        HttpServer http = serve("/big.bin", bytes(2_000_000), 100);
        try {
            prepare();
            seed(base(http) + "/big.bin", "big.bin", 0);
            startMain();
            DownloadListFragment page = DownloadFragment.downloadingFragment;
            row(page, 0).action.performClick();
            // A speed ending in KB/s shows the engine has reported at least once; the row is
            // fetched afresh each round.
            waitFor(() -> row(page, 0) != null && row(page, 0).speed.getText().toString().endsWith("KB/s"), 15000);
            DownloadAdapter.ViewHolder row = row(page, 0);
            assertEquals("下载中", row.status.getText().toString());
            assertTrue(row.progress.getProgress() > 0 && row.progress.getProgress() < 100);
            // The remaining time is HH:MM:SS and stays under a minute at this pace, e.g. 1.5 MB
            // left at about 320 KB/s is roughly 5 s.
            assertTrue(row.time.getText().toString().matches("00:00:\\d\\d"));
            assertNotEquals("00:00:00", row.time.getText().toString());
            row.action.performClick();
            assertTrue(paused(DownloadFragment.downloadingTasks.get(0)));
        } finally {
            http.stop(0);
        }
    }

    /** A finished task moves to the completed list and DB, with the tone and the notification while those settings are on, and without them when off. */
    @Test
    public void finishedTaskMovesToCompletedWithToneAndNotificationWhenOn() throws Exception {
        // Context / matches every path, so one.txt and two.txt are both served the same 5000 bytes
        // in a single piece.
        HttpServer http = serve("/", bytes(5000), 0);
        try {
            prepare();
            long id = seed(base(http) + "/one.txt", "one.txt", 0);
            seed(base(http) + "/two.txt", "two.txt", 0);
            startMain();
            NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
            // Counts existing notifications first so only the ones this test adds are compared.
            int before = shadowOf(nm).getAllNotifications().size();
            DownloadListFragment page = DownloadFragment.downloadingFragment;
            // Only the first task is started; the second must stay in the downloading list.
            row(page, 0).action.performClick();
            waitFor(() -> DownloadFragment.completedTasks.size() == 1, 15000);
            assertEquals("one.txt", DownloadFragment.completedTasks.get(0).getName());
            assertEquals(1, DownloadFragment.downloadingTasks.size());
            // The database update lags the in-memory move, so the status code is polled.
            waitFor(() -> SQLite.select().from(DownloadTask.class).where(DownloadTaskAdapter.idColumn.is(id)).queryList().get(0).getStatusCode() == 2, 5000);
            waitFor(() -> shadowOf(nm).getAllNotifications().size() == before + 1, 5000);
            assertTrue(shadowOf(DownloadEngine.getSoundPool()).wasResourcePlayed(0x7f0f0001));
            List<Notification> posted = shadowOf(nm).getAllNotifications();
            assertEquals("one.txt下载完成", shadowOf(posted.get(posted.size() - 1)).getContentTitle().toString());

            AppSettings.setDownloadCompleteTinkleNotify(false);
            AppSettings.setDownloadCompleteStatusBarNotify(false);
            shadowOf(DownloadEngine.getSoundPool()).clearPlayed();
            // two.txt is now at position 0, since one.txt has left the downloading list.
            row(page, 0).action.performClick();
            waitFor(() -> DownloadFragment.completedTasks.size() == 2, 15000);
            // Gives any late tone or notification time to appear before their absence is asserted.
            Thread.sleep(500);
            assertFalse(shadowOf(DownloadEngine.getSoundPool()).wasResourcePlayed(0x7f0f0001));
            assertEquals(before + 1, shadowOf(nm).getAllNotifications().size());
        } finally {
            http.stop(0);
        }
    }

    /** The row menu copies the link and the path, force-completes, renames and deletes (with the file). */
    @Test
    public void rowMenuCopiesForceCompletesRenamesAndDeletes() throws Exception {
        // prepare runs first so the save directory exists before done.txt is written into it.
        prepare();
        String dir = AppSettings.getCustomDownloadSavePath();
        Files.write(new File(dir, "done.txt").toPath(), bytes(100));
        // These rows are never started, so their addresses are only copied, never fetched.
        long doneId = seed("http://127.0.0.1:1/done.txt", "done.txt", 2);
        long partId = seed("http://127.0.0.1:1/part.bin", "part.bin", 0);
        MainActivity main = startMain();
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        DownloadFragment fragment = MainActivity.getCurrentDownloadFragment();

        menu(DownloadFragment.downloadingFragment, 0, "复制下载链接");
        assertEquals("http://127.0.0.1:1/part.bin", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());

        menu(DownloadFragment.downloadingFragment, 0, "强制完成");
        ok();
        assertEquals(0, DownloadFragment.downloadingTasks.size());
        // The force-completed task is appended after the seeded completed one, at index 1.
        assertEquals("part.bin", DownloadFragment.completedTasks.get(1).getName());
        waitFor(() -> SQLite.select().from(DownloadTask.class).where(DownloadTaskAdapter.idColumn.is(partId)).queryList().get(0).getStatusCode() == 2, 5000);

        // Page 1 of the fragment's inner pager holds the completed list.
        fragment.viewPager.setCurrentItem(1);
        Host.run(300);
        DownloadListFragment done = DownloadFragment.completedFragment;
        menu(done, 0, "复制文件路径");
        // The expected value joins dir and the name directly, so this holds only when the save
        // path ends in a separator.
        assertEquals(dir + "done.txt", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        menu(done, 0, "重命名文件");
        InputDialog input = dialog(InputDialog.class);
        input.getDialogImpl().txtInput.setText("renamed.txt");
        input.getDialogImpl().btnSelectPositive.performClick();
        Host.run(300);
        assertTrue(new File(dir, "renamed.txt").exists());
        assertFalse(new File(dir, "done.txt").exists());
        // The files on disk are checked right after the dialog, while the row's name is polled
        // because the database write lags.
        waitFor(() -> "renamed.txt".equals(SQLite.select().from(DownloadTask.class).where(DownloadTaskAdapter.idColumn.is(doneId)).queryList().get(0).getName()), 5000);

        menu(done, 0, "删除");
        ok();
        // Only part.bin is left, in the list and in the table; the file removal is polled because
        // it finishes later.
        assertEquals(1, DownloadFragment.completedTasks.size());
        assertEquals(1, rows().size());
        waitFor(() -> !new File(dir, "renamed.txt").exists(), 5000);
    }

    /** Multi-select starts, pauses and deletes only the ticked tasks; TaskActionPopup starts, pauses and removes all. */
    @Test
    public void multiSelectAndTaskActionPopupActOnTasks() throws Exception {
        // 3,000,000 bytes at 200 ms per 32 KB means 92 pieces and about 18 s, so the tasks stay
        // active through all the selection steps.
        HttpServer http = serve("/", bytes(3_000_000), 200);
        try {
            prepare();
            for (String name : new String[]{"a.bin", "b.bin", "c.bin"}) seed(base(http) + "/" + name, name, 0);
            MainActivity main = startMain();
            DownloadFragment fragment = MainActivity.getCurrentDownloadFragment();
            DownloadListFragment page = DownloadFragment.downloadingFragment;
            List<DownloadTask> tasks = DownloadFragment.downloadingTasks;

            // The long click enters selection mode; once the first task reports selected, the
            // selection bar must be visible.
            row(page, 0).itemView.performLongClick();
            waitFor(() -> tasks.get(0).isSelected(), 3000);
            assertEquals(View.VISIBLE, fragment.selectionBar.getVisibility());
            row(page, 0).itemView.performClick();
            row(page, 1).itemView.performClick();
            Host.run(200);
            // The selection count label must report two files after these clicks.
            assertEquals("已选中2个文件", fragment.selectedCountText.getText().toString());
            main.findViewById(R.id.btn_start).performClick();
            // Started tasks count as running straight after the click, while the unticked third
            // keeps status 0.
            assertTrue(running(tasks.get(0)) && running(tasks.get(1)));
            assertEquals(0, tasks.get(2).getStatusCode());
            waitFor(() -> tasks.get(0).getStatusCode() == 1 && tasks.get(1).getStatusCode() == 1, 10000);

            // A fresh selection of only the second row, so the pause must leave the first task
            // running.
            row(page, 1).itemView.performLongClick();
            waitFor(() -> tasks.get(1).isSelected(), 3000);
            row(page, 1).itemView.performClick();
            main.findViewById(R.id.btn_pause).performClick();
            assertTrue(paused(tasks.get(1)));
            assertTrue(running(tasks.get(0)));

            // Each bulk action reopens the popup through ic_more rather than reusing an earlier
            // instance.
            TaskActionPopup popup = popup(main);
            popup.findViewById(R.id.btn_start_all).performClick();
            assertTrue(running(tasks.get(0)) && running(tasks.get(1)) && running(tasks.get(2)));
            popup(main).findViewById(R.id.btn_pause_all).performClick();
            for (DownloadTask t : tasks) assertTrue(paused(t));

            row(page, 2).itemView.performLongClick();
            waitFor(() -> tasks.get(2).isSelected(), 3000);
            row(page, 2).itemView.performClick();
            // Delete asks for confirmation; after ok both the list and the table drop to two
            // tasks.
            main.findViewById(R.id.btn_delete).performClick();
            Host.run(300);
            ok();
            assertEquals(2, tasks.size());
            assertEquals(2, rows().size());

            // Remove-all likewise needs confirming and empties both the list and the table.
            popup(main).findViewById(R.id.btn_remove_all).performClick();
            Host.run(300);
            ok();
            assertEquals(0, tasks.size());
            assertEquals(0, rows().size());
        } finally {
            http.stop(0);
        }
    }

    /** A task whose start fails (a link of no known scheme) leaves the queue, so the one after it downloads. */
    @Test
    public void failedStartDoesNotHoldUpTheQueue() throws Exception {
        HttpServer http = serve("/", bytes(5000), 0);
        try {
            prepare();
            // The failing link is queued first, so good.txt can only complete if the failed start
            // leaves the queue.
            seed("foo://127.0.0.1/bad.bin", "bad.bin", 0);
            seed(base(http) + "/good.txt", "good.txt", 0);
            startMain();
            DownloadListFragment page = DownloadFragment.downloadingFragment;
            row(page, 0).action.performClick();
            row(page, 1).action.performClick();
            waitFor(() -> DownloadFragment.completedTasks.size() == 1, 15000);
            assertEquals("good.txt", DownloadFragment.completedTasks.get(0).getName());
        } finally {
            http.stop(0);
        }
    }

    static boolean running(DownloadTask task) {
        int s = task.getStatusCode();
        // Accepts 666 and 777 besides 1, so it holds right after a start click, before the status
        // reaches the 1 that other checks wait for.
        return s == 1 || s == 666 || s == 777;
    }

    /** Stopped with 888, which the engine turns to 0 once it sees the transfer gone. */
    static boolean paused(DownloadTask task) {
        int s = task.getStatusCode();
        return s == 888 || s == 0;
    }

    static TaskActionPopup popup(MainActivity main) {
        main.findViewById(R.id.ic_more).performClick();
        Host.run(300);
        // TorrentPopupsTest.find locates the opened popup on the activity; when none is found the
        // test fails with a message.
        TaskActionPopup popup = TorrentPopupsTest.find(main, TaskActionPopup.class);
        assertNotNull("no TaskActionPopup", popup);
        return popup;
    }
}

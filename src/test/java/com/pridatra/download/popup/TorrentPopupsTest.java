/*
 * Exercises three torrent paths: a magnet typed into AddLinkPopup, a .torrent picked in
 * FileBrowserPopup, and a .torrent handed to MainActivity by an ACTION_VIEW intent. Each ends in
 * TorrentInfoPopup, and some go on to one DownloadTask per chosen file, with the content written
 * under the save path. Before each test, swarm() writes a two-file torrent and its payload into a
 * temporary folder, computes its info-hash and names the folder in the download.swarm property.
 * The engine these tests run reads torrent and magnet content from that folder. The public static
 * helpers are shared with SettingsPopupTest. main and await run the main looper through Host.run
 * while engine threads work in real time.
 */
package com.pridatra.download.popup;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.e4a.runtime.android.E4Aapplication;
import com.pridatra.download.Host;
import com.pridatra.download.R;
import com.pridatra.download.activity.MainActivity;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.List;

import app.download.model.DownloadTask;
import app.download.settings.AppSettings;
import app.download.fragment.DownloadFragment;
import app.download.fragment.DownloadListTest;
import app.download.fragment.ItemMenuListener;
import app.torrent.TorrentHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Magnet links and local torrents, through AddLinkPopup, FileBrowserPopup and TorrentInfoPopup. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class TorrentPopupsTest {
    /**
     * JUnit creates a fresh folder for each test and deletes it afterwards, so the swarm files
     * never carry over between tests.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    File swarm;
    /**
     * This is the lowercase hex SHA-1 of the bencoded info dictionary, 40 characters, computed in
     * swarm().
     */
    String hash;

    @BeforeClass
    public static void servers() throws Exception {
        server.StandInServer.start();
    }

    /** Leaves no settings and no queued task of this test to the next test's application. */
    @After
    public void forgetSettings() {
        Host.endProcess();
    }

    /**
     * The download screen's storage monitor and the settings popup's refresh loop run for the life
     * of the app's process; this JVM outlives each test's app, so they are ended here, else they post
     * into the next test's start-up (where storage has no size yet).
     */
    @SuppressWarnings({"deprecation", "removal"})
    /** A swarm folder holding movie.torrent (a.mp4 of 5 bytes, b.txt of 3) and the two files' content. */
    @Before
    public void swarm() throws Exception {
        swarm = tmp.newFolder("swarm");
        // These bencoded file lengths, 5 and 3, must match the payload bytes written below; the
        // total the popup shows is 5 + 3 = 8B.
        String info = "d5:filesld6:lengthi5e4:pathl5:a.mp4eed6:lengthi3e4:pathl5:b.txteee"
                + "4:name5:movie12:piece lengthi16384e6:pieces20:aaaaaaaaaaaaaaaaaaaae";
        // The info string is written byte for byte into the file as the value of "info", so the
        // hash taken from the same string equals the torrent's info-hash.
        Files.write(new File(swarm, "movie.torrent").toPath(), ("d4:info" + info + "e").getBytes(StandardCharsets.US_ASCII));
        // A multi-file torrent lays its files out as name/path, so the payload goes under movie/.
        new File(swarm, "movie").mkdirs();
        Files.write(new File(swarm, "movie/a.mp4").toPath(), "hello".getBytes());
        Files.write(new File(swarm, "movie/b.txt").toPath(), "abc".getBytes());
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-1").digest(info.getBytes(StandardCharsets.US_ASCII))) {
            // Each digest byte gives two lowercase hex digits, including negative bytes (for
            // example -1 gives ff), so 20 bytes give 40 characters.
            hex.append(String.format("%02x", b));
        }
        hash = hex.toString();
        // A system property is global to the JVM, so each test sets it again to its own temporary
        // folder.
        System.setProperty("download.swarm", swarm.getPath());
    }

    /** Starts the application (app()) and the main screen, and waits for the engine's answer and the storage permission. */
    public static MainActivity main(Intent intent) {
        // Storage and its permission are set up before the activity starts, because the start-up
        // reads both.
        app();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // The loop gives the engine callback up to 50 rounds of 100 ms of main-looper time, and
        // the further 600 ms lets the posts made at start-up run.
        for (int i = 0; i < 50 && !E4Aapplication.getInstance().isCallbackRegistered(); i++) {
            Host.run(100);
        }
        Host.run(600);
        return main;
    }

    /** Creates this test's application and grants it storage. */
    public static void app() {
        Host.storage();
        Host.grantStorage();
    }

    /** The latest toast, after the main looper has shown the ones posted. */
    public static String toast() {
        // Runs the main looper briefly so a toast that is posted but not yet shown counts. The
        // result is null when no toast has been shown.
        Host.run(10);
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * The search is depth-first and takes the root itself first; it returns the first view of the
     * type in tree order, or null when there is none.
     */
    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    public static <T extends View> T find(Activity activity, Class<T> type) {
        // Starts from the window's decor view, so the search covers popups attached to the window
        // as well as the content view.
        return find(activity.getWindow().getDecorView(), type);
    }

    /** The row at position, after laying the list out. */
    public static View row(RecyclerView recycler, int position) {
        // The list is given a width of exactly 1080 and a height of at most 1920 and then laid
        // out, so its row holders are bound. A position outside the laid-out rows has no holder,
        // and the call fails with a NullPointerException.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        recycler.layout(0, 0, 1080, recycler.getMeasuredHeight());
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    public static void clickRow(RecyclerView recycler, int position) {
        row(recycler, position).performClick();
        // Lets work posted by the row's click handler run before the caller asserts.
        Host.run(10);
    }

    public static String text(View root, int id) {
        // Throws if the id is missing or the view is not a TextView.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Waits (real time, for the engine's threads) until the popup of type shows, or 10 s. */
    static <T extends View> T await(Activity activity, Class<T> type) throws InterruptedException {
        // This waits up to 100 rounds of a 100 ms sleep plus 200 ms of looper time. On timeout the
        // method returns null and the caller fails when it uses the popup.
        for (int i = 0; i < 100 && find(activity, type) == null; i++) {
            Thread.sleep(100);
            Host.run(200);
        }
        return find(activity, type);
    }

    @Test
    public void magnetFromAddLinkResolvesToTorrentAndQueuesOneTaskPerFile() throws Exception {
        MainActivity main = main(new Intent());
        clickRow(main.findViewById(R.id.rv_menu), 0);
        AddLinkPopup add = find(main, AddLinkPopup.class);
        ((EditText) add.findViewById(R.id.link_edt)).setText("magnet:?xt=urn:btih:" + hash.toUpperCase());
        add.findViewById(R.id.down_btn).performClick();

        TorrentInfoPopup info = await(main, TorrentInfoPopup.class);
        assertEquals(AppSettings.torrentDir + hash + ".torrent", info.filePath);
        assertEquals("movie", text(info, R.id.text_playable_path));
        assertEquals("8B", text(info, R.id.text_total_size));
        assertEquals("2", text(info, R.id.text_total_count));
        RecyclerView rows = info.findViewById(R.id.recycler);
        assertEquals("a.mp4", text(row(rows, 0), R.id.torrent_file_name));
        // Row 1 is b.txt, whose bencoded length is 3.
        assertEquals("3B", text(row(rows, 1), R.id.torrent_file_size));
        clickRow(rows, 0);
        assertEquals("请选择文件", text(info, R.id.count)); // the playable a.mp4 was checked, the tap unchecked it
        info.findViewById(R.id.select_all).performClick();
        assertEquals("已选择2个项目", text(info, R.id.count));
        info.findViewById(R.id.confirm).performClick();
        // The download folder is named after the hash because the torrent was saved as
        // hash.torrent.
        assertBothDownloaded(hash);
    }

    /** Waits until the two files of movie.torrent, saved under the torrent file's name, are downloaded as two tasks; gives their folder. */
    private String assertBothDownloaded(String torrentFileName) throws Exception {
        // The files land under the save path, then the torrent file's name, then the torrent's own
        // folder "movie".
        String save = AppSettings.getCustomDownloadSavePath() + torrentFileName + "/movie/";
        // The wait stops when b.txt exists and two tasks have status 2, or after about 100 rounds.
        // The asserts below then report whichever part is missing.
        for (int i = 0; i < 100 && !(new File(save, "b.txt").exists() && doneCount() == 2); i++) {
            Thread.sleep(100);
            Host.run(100);
        }
        List<DownloadTask> tasks = SQLite.select().from(DownloadTask.class).where().queryList();
        assertEquals(2, tasks.size());
        // Rows come back in insert order, so file indices 0 and 1 show one task per file in
        // torrent order.
        assertEquals(0, tasks.get(0).getFileIndex());
        assertEquals(1, tasks.get(1).getFileIndex());
        assertEquals(2, doneCount());
        assertEquals("hello", new String(Files.readAllBytes(new File(save, "a.mp4").toPath())));
        assertEquals("abc", new String(Files.readAllBytes(new File(save, "b.txt").toPath())));
        assertEquals(2, MainActivity.getCurrentDownloadFragment().getCompletedTaskList().size());
        return save;
    }

    @Test
    public void openBtTileBrowsesFoldersAndOpensTorrent() throws Exception {
        MainActivity main = main(new Intent());
        File bt = new File(AppSettings.externalStorageRoot, "bt");
        bt.mkdirs();
        // a name with a 32-character run that is not base32 (0, 1, 8, 9)
        String name = "Ubuntu2204DesktopAmd64LiveImageFinal.torrent";
        // The copied torrent keeps the swarm's content, so its info-hash is still hash whatever
        // the file is called.
        Files.copy(new File(swarm, "movie.torrent").toPath(), new File(bt, name).toPath());
        Files.write(new File(bt, "notes.txt").toPath(), "x".getBytes());
        // Row 1 of the home menu opens the file browser.
        clickRow(main.findViewById(R.id.rv_menu), 1);
        FileBrowserPopup browser = find(main, FileBrowserPopup.class);
        assertEquals("../", browser.entries.get(0).getName());
        int row = 0;
        while (!browser.entries.get(row).getName().equals("bt")) row++;
        // Entering bt lists only folders and .torrent files, under the "../" entry.
        clickRow(browser.recyclerView, row);
        assertEquals(2, browser.entries.size()); // "../" and the torrent, not notes.txt
        assertEquals(name, text(row(browser.recyclerView, 1), R.id.file_name));
        clickRow(browser.recyclerView, 1);

        // Picking a torrent closes the browser before the info popup opens.
        assertNull(find(main, FileBrowserPopup.class));
        TorrentInfoPopup info = find(main, TorrentInfoPopup.class);
        assertEquals(new File(bt, name).getPath(), info.filePath);
        // The magnet is built from the torrent's info-hash in lowercase hex, which the unrelated
        // file name cannot change.
        assertEquals("magnet:?xt=urn:btih:" + hash, info.magnetLink);
        assertEquals("movie", text(info, R.id.text_playable_path));
    }

    @Test
    public void torrentHandedToMainActivityDownloadsChosenFilesAndDeleteRemovesThem() throws Exception {
        // The permission must already be held when the application is created, so this runs before
        // app().
        grantedInAnEarlierRun();
        app();
        Uri uri = Uri.parse("content://files.example/bt/movie.torrent");
        // Robolectric's content resolver serves the torrent's bytes for this content URI, so
        // MainActivity can read it at start-up.
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStream(uri, Files.newInputStream(new File(swarm, "movie.torrent").toPath()));
        org.robolectric.android.controller.ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW, uri)).setup();
        MainActivity main = controller.get();
        TorrentInfoPopup info = find(main, TorrentInfoPopup.class);
        // A content URI is copied into the app's files folder under its last path segment, and the
        // popup opens that copy.
        assertEquals(new File(main.getFilesDir(), "movie.torrent").getPath(), info.filePath);
        assertEquals("2", text(info, R.id.text_total_count));
        // The popup opens during setup(), but the download needs the engine callback, so the test
        // waits for it before confirming.
        for (int i = 0; i < 50 && !E4Aapplication.getInstance().isCallbackRegistered(); i++) {
            Host.run(100);
        }
        clickRow(info.findViewById(R.id.recycler), 1); // b.txt beside the playable a.mp4
        info.findViewById(R.id.confirm).performClick();
        // The folder is named "movie", after the copied movie.torrent, and not after the hash.
        String save = assertBothDownloaded("movie");

        // the task menu's delete removes the file below the torrent's own folders
        DownloadFragment downloads = MainActivity.getCurrentDownloadFragment();
        // Page 1 of the download fragment holds the finished tasks. Switching to it and running
        // the looper lets that page load before a task is picked from it.
        downloads.viewPager.setCurrentItem(1);
        Host.run(300);
        DownloadTask a = downloads.getCompletedTaskList().stream().filter(t -> t.getName().equals("a.mp4")).findFirst().get();
        // This runs the task menu's delete item for a.mp4, and DownloadListTest.ok() follows it.
        new ItemMenuListener(downloads, a).onClick(null, "删除", 0);
        DownloadListTest.ok();
        // Deletion happens off the main thread, so the test polls in real time for up to 5 s.
        for (int i = 0; i < 50 && new File(save, "a.mp4").exists(); i++) Thread.sleep(100);
        assertFalse(new File(save, "a.mp4").exists());
        // Only the task's own file goes; its sibling b.txt and the folders stay.
        assertTrue(new File(save, "b.txt").exists());

        Uri file = Uri.fromFile(new File(swarm, "movie.torrent"));
        // A file URI delivered through onNewIntent opens the torrent where it lies, without a copy
        // into the files folder.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, file)); // while the app runs
        assertEquals(file.getPath(), find(main, TorrentInfoPopup.class).filePath);
    }

    /** Storage permission held when the application starts, as after the user granted it in an earlier run. */
    static void grantedInAnEarlierRun() throws Exception {
        Object instrumentation = org.robolectric.shadow.api.Shadow.extract(
                androidx.test.platform.app.InstrumentationRegistry.getInstrumentation());
        // grantPermissions on Robolectric's shadow of Instrumentation is not public, so it is
        // looked up and made accessible by reflection.
        java.lang.reflect.Method grant = instrumentation.getClass().getDeclaredMethod("grantPermissions", String[].class);
        grant.setAccessible(true);
        // The cast to Object passes the String array as the single varargs argument, instead of
        // spreading its two elements as separate arguments.
        grant.invoke(instrumentation, (Object) new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE});
    }

    /** Torrent checks, an unresolvable magnet, and a magnet already resolved whose file b.txt has a task already. */
    @Test
    public void torrentRulesAndErrors() throws Exception {
        MainActivity main = main(new Intent());
        File empty = tmp.newFile("empty.torrent");
        File junk = tmp.newFile("junk.torrent");
        Files.write(junk.toPath(), "not bencode".getBytes());
        // A path that does not exist gives the same empty-torrent toast as a zero-byte file.
        assertFalse(TorrentHelper.isValidTorrent(new File(tmp.getRoot(), "gone.torrent").getPath()));
        assertEquals("打开种子失败，错误：空种子文件", toast());
        assertFalse(TorrentHelper.isValidTorrent(empty.getPath()));
        // An unparseable file is refused with a toast before any popup is shown.
        TorrentHelper.showTorrentInfo(main, "", junk.getPath());
        assertEquals("打开种子失败，错误：无效的种子文件", toast());
        assertNull(find(main, TorrentInfoPopup.class));

        // No torrent in the swarm folder has this hash, so resolving it fails.
        String unknown = "magnet:?xt=urn:btih:" + "0123456789abcdef0123456789abcdef01234567";
        app.util.MagnetLinkHandler.handleLink(main, unknown);
        // Each toast() call also runs the looper. The loop therefore gives the failure up to 30
        // rounds of 50 ms sleep plus 500 ms of looper time to appear.
        for (int i = 0; i < 30 && !"解析失败".equals(toast()); i++) {
            Thread.sleep(50);
            Host.run(500);
        }
        assertEquals("解析失败", toast());
        assertNull(find(main, TorrentInfoPopup.class));

        String magnet = "magnet:?xt=urn:btih:" + hash;
        Files.copy(new File(swarm, "movie.torrent").toPath(), new File(AppSettings.torrentDir, hash + ".torrent").toPath());
        // This row with the magnet as its url and file index 1 marks b.txt as already added, which
        // the popup shows and refuses to add again.
        SQLite.insert(DownloadTask.class).columns(app.download.model.DownloadTaskAdapter.urlColumn,
                app.download.model.DownloadTaskAdapter.nameColumn, app.download.model.DownloadTaskAdapter.fileIndexColumn,
                app.download.model.DownloadTaskAdapter.statusColumn).values(magnet, "b.txt", 1, 666).executeInsert();
        app.util.MagnetLinkHandler.handleLink(main, magnet); // its .torrent is there already: no engine needed
        TorrentInfoPopup info = find(main, TorrentInfoPopup.class);
        assertEquals(AppSettings.torrentDir + hash + ".torrent", info.filePath);
        RecyclerView rows = info.findViewById(R.id.recycler);
        assertEquals("3B · 已添加", text(row(rows, 1), R.id.torrent_file_size));
        clickRow(rows, 1);
        assertEquals("下载任务已存在", toast());
        // The tap on b.txt is refused with a toast, so only the default-checked a.mp4 stays
        // selected.
        assertEquals("已选择1个项目", text(info, R.id.count));
        clickRow(rows, 0);
        assertEquals("请选择文件", text(info, R.id.count));
        // Confirm is disabled while nothing is selected.
        assertFalse(info.findViewById(R.id.confirm).isEnabled());
        info.findViewById(R.id.select_playable).performClick();
        assertEquals("已选择1个项目", text(info, R.id.count));
        info.findViewById(R.id.select_all).performClick();
        assertEquals("已选择1个项目", text(info, R.id.count)); // b.txt has its task already
        assertTrue(info.findViewById(R.id.confirm).isEnabled());

        // a playable file whose name the lexicon blocks is checked neither by default nor by select-all
        info.dismiss();
        File blocked = tmp.newFile("blocked.torrent");
        // Bencode string lengths count bytes: the three CJK characters take 3 UTF-8 bytes each, so
        // the name is 9 + 4 = 13 bytes. That is why the content is written as UTF-8.
        Files.write(blocked.toPath(), ("d4:infod5:filesld6:lengthi5e4:pathl13:禁映国.mp4eed6:lengthi3e4:pathl5:c.txteee"
                + "4:name5:movie12:piece lengthi16384e6:pieces20:aaaaaaaaaaaaaaaaaaaaee").getBytes(StandardCharsets.UTF_8));
        // This assert makes sure the name is blocked, so the counts below test the filter and not
        // an unplayable file.
        assertTrue(app.torrent.LexiconFilter.isBlocked("禁映国.mp4", false));
        TorrentHelper.showTorrentInfo(main, "", blocked.getPath());
        info = find(main, TorrentInfoPopup.class);
        // Neither file is checked by default: c.txt is not playable and the blocked mp4 is
        // skipped.
        assertEquals("请选择文件", text(info, R.id.count));
        info.findViewById(R.id.select_all).performClick();
        // Select-all takes only c.txt.
        assertEquals("已选择1个项目", text(info, R.id.count));
    }

    static int doneCount() {
        int n = 0;
        for (DownloadTask task : SQLite.select().from(DownloadTask.class).where().queryList()) {
            // Counts every stored task whose status code is 2, from any test step.
            if (task.getStatusCode() == 2) n++;
        }
        return n;
    }
}

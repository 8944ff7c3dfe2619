/*
 * Runs the app's playback paths end to end under Robolectric. A local HTTP server sends a
 * 200,000-byte clip, tasks are added through AddTaskActivity, and the tests press a task row's
 * play or action button, pick a menu entry and check which player screen starts with which title
 * and url. One test plays a file while its download is held half way by the rest latch, one opens
 * finished files in the player or hands them to other apps through a chooser, and one switches the
 * player kernel through its dialog before each play. The static helpers wait by polling with
 * until, find views by walking the view tree and drive DialogX menus with touch events.
 */
package app.download.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.provider.OpenableColumns;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.e4a.runtime.android.E4Aapplication;
import com.pridatra.download.Host;
import com.pridatra.download.R;
import com.pridatra.download.activity.AddTaskActivity;
import com.pridatra.download.activity.FullScreenPlayerActivity;
import com.pridatra.download.activity.MainActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.download.model.DownloadTask;
import app.player.core.exo.ExoPlayerImpl;
import app.player.core.ijk.IjkPlayerImpl;
import app.player.core.ksy.KsyPlayerImpl;
import app.util.PlayerSelector;
import com.one.aplayer.AplayerActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import xyz.doikki.videoplayer.player.AndroidMediaPlayerFactory;
import xyz.doikki.videoplayer.player.BaseVideoView;
import xyz.doikki.videoplayer.player.VideoView;
import xyz.doikki.videoplayer.player.VideoViewManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayTest {
    /**
     * Set once in servers() and bound to a port the system picks, so url() must read the port back
     * from it.
     */
    static HttpServer http;
    /** clip.mp4 is sent in two halves; the second half waits for this latch, so the file plays while downloading. */
    static final CountDownLatch rest = new CountDownLatch(1);
    /**
     * Body of every response, whatever the path; its length is the file size that chosen() and the
     * completed-download check expect.
     */
    static final byte[] CLIP = new byte[200_000];

    @BeforeClass
    public static void servers() throws Exception {
        server.StandInServer.start();
        // Port 0 lets the system choose a free port; a backlog of 0 takes the system default.
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", ex -> {
            // The full length is declared up front, so the client expects 200,000 bytes even while
            // only the first half has arrived.
            ex.sendResponseHeaders(200, CLIP.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(CLIP, 0, CLIP.length / 2);
                // Flushing pushes the first 100,000 bytes out before the wait, so the file on disk
                // is non-empty while the task is still downloading.
                out.flush();
                // Only paths ending in clip.mp4 wait; if countDown never comes, await gives up
                // after 30 s and the rest is sent anyway, so the response always ends.
                if (ex.getRequestURI().getPath().endsWith("clip.mp4")) rest.await(30, TimeUnit.SECONDS);
                // The second half starts at CLIP.length / 2 and takes the remainder, 100,000 bytes
                // here.
                out.write(CLIP, CLIP.length / 2, CLIP.length - CLIP.length / 2);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        });
        // A cached pool gives each request its own thread, so a clip.mp4 request held by the latch
        // does not stall notes.txt or film.mp4.
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
    }

    static String url(String name) {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/" + name;
    }

    static void until(BooleanSupplier done) throws InterruptedException {
        // Polls up to 150 times, each a 50 ms sleep plus Host.run(100), so a condition has at
        // least 7.5 s of sleeping to come true.
        for (int i = 0; i < 150 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            Host.run(100);
        }
        // Checked once more after the loop: a condition met on the last pass passes, and one never
        // met fails here.
        assertTrue(done.getAsBoolean());
    }

    static ActivityController<MainActivity> main() throws InterruptedException {
        // Storage is set up and its permission granted before the activity is built.
        Host.storage();
        Host.grantStorage();
        // Android's MediaPlayer under Robolectric: every source plays 10 s after no delay
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        E4Aapplication e4a = (E4Aapplication) RuntimeEnvironment.getApplication();
        // Returns only after the application reports its callback registered, so callers never act
        // before that point.
        until(e4a::isCallbackRegistered);
        return main;
    }

    /** Types the link into the new-task screen and presses download; returns the task once it is in a list. */
    static DownloadTask add(ActivityController<MainActivity> main, String url) throws InterruptedException {
        // The new-task screen is built on its own rather than started from MainActivity, and torn
        // down right after the click.
        ActivityController<AddTaskActivity> add = Robolectric.buildActivity(AddTaskActivity.class).setup();
        ((EditText) add.get().findViewById(R.id.link_edt)).setText(url);
        add.get().findViewById(R.id.down_btn).performClick();
        add.pause().stop().destroy();
        // Pausing and resuming main after the add screen is destroyed mimics coming back to the
        // list.
        main.pause().resume();
        // A one-element array lets the lambda, which can only capture effectively final locals,
        // hand the task out.
        DownloadTask[] found = new DownloadTask[1];
        until(() -> {
            for (DownloadTask t : DownloadFragment.downloadingTasks) if (url.equals(t.getUrl())) found[0] = t;
            // The completed list is searched too, since a small file may finish before the first
            // poll; a match there replaces one from the downloading list.
            for (DownloadTask t : DownloadFragment.completedTasks) if (url.equals(t.getUrl())) found[0] = t;
            return found[0] != null;
        });
        return found[0];
    }

    /** Clicks a view of the row of the task in the given list's RecyclerView. */
    static void clickRow(DownloadListFragment list, int position, int id) {
        RecyclerView rv = findRecycler(list.getView());
        // The RecyclerView is measured and laid out at 1080x1920 by hand so its view holders
        // exist; before layout, findViewHolderForAdapterPosition returns null.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        // The holder's itemView is the row; an id of 0 clicks the row itself instead of a child,
        // which is how the item-menu path is opened.
        View row = rv.findViewHolderForAdapterPosition(position).itemView;
        (id == 0 ? row : row.findViewById(id)).performClick();
    }

    static RecyclerView findRecycler(View v) {
        // Depth-first search that returns the first RecyclerView in child order, or null if the
        // tree has none.
        if (v instanceof RecyclerView) return (RecyclerView) v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            RecyclerView r = findRecycler(((ViewGroup) v).getChildAt(i));
            if (r != null) return r;
        }
        return null;
    }

    /** Picks the DialogX menu entry with this label, as a tap on it does. */
    static void pick(Activity activity, String label) {
        // The run before lets the menu finish showing; the run after lets the pick take effect,
        // for example by starting an activity.
        Host.run(500);
        View root = activity.getWindow().getDecorView();
        // The whole decor view is laid out at 1080x1920 so the menu's AdapterView has child rows
        // with real positions to find and touch.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        // Fails with the label in the message when no laid-out row carries it.
        assertTrue("menu entry " + label, pickIn(root, label));
        Host.run(500);
    }

    static boolean pickIn(View v, String label) {
        if (v instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) v;
            // Only existing children, that is rows laid out on screen, are checked, so an entry
            // scrolled out of view is not found.
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                if (hasText(row, label)) {
                    // getPositionForView maps the child back to its adapter position, which can
                    // differ from the child index once the list is scrolled.
                    int pos = list.getPositionForView(row);
                    // the touch-down lets DialogX see the menu at rest, as a finger on it does
                    list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, row.getTop() + 1, 0));
                    // A cancel rather than an up ends the gesture, so the list does not fire a
                    // click of its own; performItemClick then delivers the one click.
                    list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 1, row.getTop() + 1, 0));
                    // Returns whether a listener handled the click, which becomes pickIn's result.
                    return list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
                }
            }
        }
        // Otherwise recurse depth-first into the children and stop at the first subtree where a
        // pick succeeded.
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            if (pickIn(((ViewGroup) v).getChildAt(i), label)) return true;
        }
        return false;
    }

    static boolean hasText(View v, String label) {
        // A TextView matches only on its exact whole text; contentEquals compares with any
        // CharSequence, including spanned text.
        if (v instanceof TextView) return label.contentEquals(((TextView) v).getText());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            if (hasText(((ViewGroup) v).getChildAt(i), label)) return true;
        }
        return false;
    }

    static Intent nextPlayer(Activity activity) {
        // getNextStartedActivity takes the next started intent off the shadow's queue, so each
        // call uses up one start.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(FullScreenPlayerActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void threePlayModesOpenThePlayerOnTheFileWhileItDownloads() throws Exception {
        ActivityController<MainActivity> main = main();
        String url = url("clip.mp4");
        DownloadTask task = add(main, url);
        File file = new File(task.getSavePath(), "clip.mp4");
        // Status code 1 with a non-empty file is the mid-download state, in which the server has
        // sent only the first half.
        until(() -> task.getStatusCode() == 1 && file.length() > 0);

        String[] modes = {"模式一（本地服务器）", "模式二（本地文件）", "模式三（本地文件2）"};
        String[] urls = {"file://" + file.getPath(), "file://" + file.getPath(), file.getPath()};
        for (int m = 0; m < 3; m++) {
            // The row index is looked up on each pass from the task's current position in the
            // downloading list.
            clickRow(DownloadFragment.downloadingFragment, DownloadFragment.downloadingTasks.indexOf(task), R.id.task_play);
            pick(main.get(), modes[m]);
            Intent play = nextPlayer(main.get());
            // The mode label is the assert message, so a failure names the mode.
            assertEquals(modes[m], "clip.mp4", play.getStringExtra("title"));
            assertEquals(modes[m], urls[m], play.getStringExtra("url"));
        }
        // Releasing the latch lets the held request send its second half; the task must then reach
        // the completed list with all 200,000 bytes on disk.
        rest.countDown();
        until(() -> DownloadFragment.completedTasks.contains(task) && file.length() == CLIP.length);
    }

    /** The content of the file that a chooser's view intent hands to the other app. */
    static void chosen(Activity activity, String type, String name) {
        // The next started intent must be a chooser that wraps an ACTION_VIEW intent in
        // EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(type, view.getType());
        // The view intent's data uri is queried through the content resolver; its display name and
        // size must match the file name and the full clip length.
        try (Cursor c = activity.getContentResolver().query(view.getData(), null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(name, c.getString(c.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(CLIP.length, c.getLong(c.getColumnIndex(OpenableColumns.SIZE)));
        }
    }

    @Test
    public void finishedFilesPlayOrOpenInOtherApps() throws Exception {
        ActivityController<MainActivity> main = main();
        DownloadTask notes = add(main, url("notes.txt"));
        DownloadTask film = add(main, url("film.mp4"));
        until(() -> DownloadFragment.completedTasks.contains(notes) && DownloadFragment.completedTasks.contains(film));
        // A finished task carries status code 2 here, where a running one carried 1.
        assertEquals(2, film.getStatusCode());

        // a finished non-media file opens through the chooser
        clickRow(DownloadFragment.completedFragment, DownloadFragment.completedTasks.indexOf(notes), R.id.task_action);
        // The view intent handed to the chooser must be typed text/plain and point at notes.txt.
        chosen(main.get(), "text/plain", "notes.txt");

        // a finished video: its action offers the two local modes
        File file = new File(film.getSavePath(), "film.mp4");
        clickRow(DownloadFragment.completedFragment, DownloadFragment.completedTasks.indexOf(film), R.id.task_action);
        // A finished video's action menu has its own labels; this entry must give the bare file
        // path as the url.
        pick(main.get(), "模式二（本地文件2）");
        assertEquals(file.getPath(), nextPlayer(main.get()).getStringExtra("url"));

        // item menu, third-party player, each mode: the chooser of video players gets the file
        for (String mode : new String[] {"模式二（本地文件）", "模式三（本地文件）"}) {
            // An id of 0 clicks the whole row, which opens the item menu instead of the action
            // button.
            clickRow(DownloadFragment.completedFragment, DownloadFragment.completedTasks.indexOf(film), 0);
            // Two picks in a row: first the third-party player entry, then the mode in the menu it
            // opens.
            pick(main.get(), "第三方播放器播放");
            pick(main.get(), mode);
            chosen(main.get(), "video/*", "film.mp4");
        }
    }

    /** Chooses the kernel at this index in the open kernel dialog. */
    static void chooseKernel(int index) {
        // Takes the most recently shown AlertDialog, which must be open and carry the kernel
        // dialog's title.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("切换播放器内核", shadowOf(dialog).getTitle());
        // clickOnItem selects the list item at index as a tap does; Host.run lets the choice
        // apply.
        shadowOf(dialog).clickOnItem(index);
        Host.run(100);
    }

    @Test
    public void kernelDialogSwitchesTheKernelOfTheNextPlay() throws Exception {
        ActivityController<MainActivity> main = main();
        DownloadTask film = add(main, url("film.mp4"));
        until(() -> DownloadFragment.completedTasks.contains(film));
        File file = new File(film.getSavePath(), "film.mp4");
        // Factory classes expected for kernel indexes 0 to 3; index 4 has no entry because it
        // starts another activity instead.
        Class<?>[] kernels = {AndroidMediaPlayerFactory.class, IjkPlayerImpl.class, ExoPlayerImpl.class, KsyPlayerImpl.class};
        // Counts down from 4 so each of the five kernels is chosen and played once; the index-0
        // pass also checks the switch from the error view.
        for (int k = 4; k >= 0; k--) {
            // the settings popup's kernel entry opens the dialog
            MainActivity.getCurrentDownloadFragment().getView().findViewById(R.id.ic_settings).performClick();
            Host.run(100);
            main.get().findViewById(R.id.select_media).performClick();
            chooseKernel(k);
            clickRow(DownloadFragment.completedFragment, DownloadFragment.completedTasks.indexOf(film), R.id.task_action);
            pick(main.get(), "模式一（本地文件）");
            // Read directly instead of through nextPlayer, since for kernel 4 the started activity
            // is not FullScreenPlayerActivity.
            Intent next = shadowOf(main.get()).getNextStartedActivity();
            if (k == 4) {
                assertEquals(AplayerActivity.class.getName(), next.getComponent().getClassName());
                assertEquals("film.mp4", next.getStringExtra("title"));
                assertEquals("file://" + file.getPath(), next.getStringExtra("url"));
                continue;
            }
            // The player screen is built from the captured intent, since Robolectric records
            // started activities without running them.
            ActivityController<FullScreenPlayerActivity> screen = Robolectric.buildActivity(FullScreenPlayerActivity.class, next).setup();
            FullScreenPlayerActivity<?> player = screen.get();
            // The video view's factory and the global VideoViewManager config must both hold the
            // chosen kernel's factory class.
            assertEquals(kernels[k], factoryOf(player.videoView).getClass());
            assertEquals(kernels[k], VideoViewManager.getConfig().mPlayerFactory.getClass());
            Host.run(500);
            // After 500 ms of main-thread work the chosen kernel must report the playing state.
            assertEquals(VideoView.STATE_PLAYING, player.videoView.getCurrentPlayState());
            assertEquals("film.mp4", ((TextView) player.videoController.findViewById(R.id.title)).getText().toString());
            if (k == 0) {
                // the player's error view offers the same dialog; the choice holds for the next play
                player.videoController.findViewById(R.id.switchPlayer).performClick();
                chooseKernel(2);
                assertTrue(player.isFinishing());
                assertEquals(2, PlayerSelector.getPlayerIndex());
                // A new player screen from the same intent must then use ExoPlayerImpl, so the
                // choice holds for later plays.
                assertEquals(ExoPlayerImpl.class, factoryOf(Robolectric.buildActivity(FullScreenPlayerActivity.class, next).setup().get().videoView).getClass());
            }
            // Each pass tears down its player screen and resumes main, so the next pass starts
            // from the list.
            screen.pause().stop().destroy();
            main.pause().resume();
        }
    }

    static Object factoryOf(VideoView view) throws Exception {
        // Reads BaseVideoView's mPlayerFactory field by reflection; setAccessible lets the test
        // read it whatever its access modifier.
        java.lang.reflect.Field f = BaseVideoView.class.getDeclaredField("mPlayerFactory");
        f.setAccessible(true);
        return f.get(view);
    }
}

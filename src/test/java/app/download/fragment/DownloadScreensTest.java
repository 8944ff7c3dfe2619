/*
 * Drives the real main screen under Robolectric to check three things: the engine status icons and
 * the toast while the download engine is not active, that only one storage-monitor thread of the
 * download list is left after the main screen is destroyed and built again, and that every tip row
 * in the notes tab opens a popup with that tip's text. Helpers shared with TorrentPopupsTest build
 * the activity and read rows, texts and toasts. Host advances the main thread, and Host.endProcess
 * runs after each test.
 */
package app.download.fragment;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.flyco.tablayout.CommonTabLayout;
import com.pridatra.download.Host;
import com.pridatra.download.R;
import com.pridatra.download.activity.MainActivity;
import com.pridatra.download.popup.TipsPopup;
import com.pridatra.download.popup.TorrentPopupsTest;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import static com.pridatra.download.popup.TorrentPopupsTest.clickRow;
import static com.pridatra.download.popup.TorrentPopupsTest.find;
import static com.pridatra.download.popup.TorrentPopupsTest.main;
import static com.pridatra.download.popup.TorrentPopupsTest.row;
import static com.pridatra.download.popup.TorrentPopupsTest.text;
import static com.pridatra.download.popup.TorrentPopupsTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The engine indicator on the home and download screens; the notes tab's tips. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class DownloadScreensTest {
    @BeforeClass
    public static void servers() throws Exception {
        // Started once for the whole class, before any test builds MainActivity.
        server.StandInServer.start();
    }

    @After
    public void forgetSettings() {
        com.pridatra.download.Host.endProcess();
    }

    @Test
    public void engineIndicatorsShowNotActivated() {
        MainActivity main = main(new Intent());
        // The icons are read only after this Host.run call, so the screen's startup work has had
        // its chance to set them.
        Host.run(1100);
        ImageView home = main.findViewById(R.id.btn_status);
        // getCreatedFromResId gives the drawable resource the ImageView was built from, so the
        // check is on the resource id, not on pixels.
        assertEquals(R.drawable.lbdownload_icon_unavailable, shadowOf(home.getDrawable()).getCreatedFromResId());
        home.performClick();
        // Tapping the home icon in this state must raise this exact toast, read through the shared
        // toast helper.
        assertEquals("下载引擎未激活", toast());
        ImageView download = main.findViewById(R.id.ic_play);
        // The download page's own indicator uses a different drawable than the home icon for the
        // same state.
        assertEquals(R.drawable.engine_inactive, shadowOf(download.getDrawable()).getCreatedFromResId());
    }

    /** The download list's storage monitor ends with its screen: after the main screen is made again, one runs. */
    @Test
    public void storageMonitorEndsWithItsScreen() throws Exception {
        TorrentPopupsTest.app();
        // A first MainActivity is taken through its whole life cycle up to destroy; its monitor
        // must not outlive it.
        Robolectric.buildActivity(MainActivity.class, new Intent()).setup().pause().stop().destroy();
        main(new Intent());
        // The 1.5 s sleep gives a monitor thread left from the destroyed screen time to stop, or
        // to show up as still running.
        Thread.sleep(1500);
        // The prefix is DownloadFragment's name plus '$', which matches its nested and anonymous
        // classes; exactly one match means the second screen's monitor runs and the first one
        // ended.
        assertEquals(1, Host.threadsRunning(DownloadFragment.class.getName() + "$").size());
    }

    @Test
    public void notesTabOpensEachTip() {
        MainActivity main = main(new Intent());
        ((ViewGroup) main.findViewById(R.id.bottomNav)).getChildAt(2).performClick();
        CommonTabLayout tabs = main.findViewById(R.id.tab_layout);
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(2).performClick();
        Host.run(100);
        RecyclerView notes = main.findViewById(R.id.rv_notice);
        NoticeFragment fragment = (NoticeFragment) androidx.fragment.app.FragmentManager.findFragment(notes);
        // Six tips are expected; the loop below walks the same six rows.
        assertEquals(6, fragment.tips.size());
        for (int i = 0; i < 6; i++) {
            assertEquals(fragment.tips.get(i).getTitle(), text(row(notes, i), R.id.title));
            clickRow(notes, i);
            // The assertNull after dismiss expects find to give null once no TipsPopup is showing,
            // so each row opens its own popup.
            TipsPopup tip = find(main, TipsPopup.class);
            assertEquals(fragment.tips.get(i).getTips(), text(tip, R.id.text));
            tip.dismiss();
            assertNull(find(main, TipsPopup.class));
        }
        // Pins the sixth tip's title, so a change in tip order or wording shows up here.
        assertEquals("挂后台了为什么速度就下降了？", fragment.tips.get(5).getTitle());
    }
}

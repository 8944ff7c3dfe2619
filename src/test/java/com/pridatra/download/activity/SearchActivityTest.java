/*
 * Robolectric tests of the magnet search screen. Opening shows hint tags, and tapping one builds a
 * result tab for each engine. The tests check the tabs and result titles, a rebuilt screen, a
 * search replaced before any answers, empty and failing loads, paging, and the torrent file popup.
 * open prepares storage and waits for MagnetSearcher, until polls a condition while running Host,
 * texts flattens a view tree into its strings, and page selects an engine's tab. Tests reach the
 * app through the system properties download.server and download.swarm, which they restore or
 * clear in finally.
 */
package com.pridatra.download.activity;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.e4a.runtime.android.E4Aapplication;
import com.pridatra.download.Host;
import com.pridatra.download.R;
import com.pridatra.download.popup.TorrentInfoPopup;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.download.fragment.MagnetResultFragment;
import app.download.fragment.SearchFragment;
import app.magnet.search.MagnetSearcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
    /**
     * Titles expected on the first result page of every engine for the first tag. The paging test
     * expects page 2's title after them.
     */
    static final String[] PAGE1 = {"复仇者联盟.2012.1080p.BluRay", "复仇者联盟2：奥创纪元.2015.720p", "复仇者联盟3：无限战争.2018.1080p"};

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void servers() throws Exception {
        server.StandInServer.start();
    }

    /**
     * Kept so that screenTurnedAfterSearchIsBuiltAgain can recreate the activity that open built.
     */
    ActivityController<SearchActivity> controller;

    /**
     * Prepares and grants storage and initializes the application's storage before the activity is
     * built. It then waits for MagnetSearcher.initialized and runs Host for 1100 before returning
     * the activity.
     */
    SearchActivity open() {
        Host.storage();
        Host.grantStorage();
        ((E4Aapplication) RuntimeEnvironment.getApplication()).initStorage();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class);
        controller = Robolectric.buildActivity(SearchActivity.class, intent).setup();
        SearchActivity activity = controller.get();
        until(() -> MagnetSearcher.initialized);
        Host.run(1100);
        return activity;
    }

    /** Taps the first hint tag (复仇者联盟) and waits until every engine has its tab. */
    static SearchFragment searchFirstTag(SearchActivity activity) {
        SearchFragment search = activity.searchFragment;
        search.tagLayout.getChildAt(0).performClick();
        // 13 is one tab per engine, the same count that the tab test loops over.
        until(() -> search.fragments.size() == 13);
        Host.run(500);
        return search;
    }

    /**
     * Polls at most 300 times, each round sleeping 20 ms and then running Host for 30. When the
     * rounds run out it returns without failing, and the caller's assertions report the failure.
     */
    static void until(BooleanSupplier done) {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            Host.run(30);
        }
    }

    /** Every text shown under view. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** The result page of the given engine, selected in the pager. */
    static MagnetResultFragment page(SearchFragment search, int engine) {
        // Finds the tab by sourceId rather than by index, selects it and runs Host for 500 so its
        // list can lay out. Throws an AssertionError if no tab has that engine.
        for (int i = 0; i < search.fragments.size(); i++) {
            MagnetResultFragment page = (MagnetResultFragment) search.fragments.get(i);
            if (page.sourceId == engine) {
                search.viewPager.setCurrentItem(i);
                Host.run(500);
                return page;
            }
        }
        throw new AssertionError("no tab for engine " + engine);
    }

    @Test
    public void startedByIntentShowsHintTags() {
        SearchFragment search = open().searchFragment;
        assertEquals(View.VISIBLE, search.hintPanel.getVisibility());
        assertEquals(View.GONE, search.resultPanel.getVisibility());
        List<String> tags = texts(search.tagLayout);
        // There are 11 tags, and only the first and the last are checked by text.
        assertEquals(11, tags.size());
        assertEquals("复仇者联盟", tags.get(0));
        assertEquals("永不妥协", tags.get(10));
    }

    @Test
    public void heldKeywordGivesOneTabPerEngineWithMatchingTitles() {
        SearchFragment search = searchFirstTag(open());
        assertEquals(View.VISIBLE, search.resultPanel.getVisibility());
        List<String> tabs = texts(search.navigator.getTitleContainer());
        List<String> names = new ArrayList<>();
        // Names for engines 0 to 12 come from MagnetSearcher.engineName. The tabs must contain
        // each of them, in any order.
        for (int engine = 0; engine < 13; engine++) {
            names.add(MagnetSearcher.engineName(engine));
        }
        assertEquals(13, tabs.size());
        assertTrue(tabs.containsAll(names));
        for (int engine = 0; engine < 13; engine++) {
            List<String> shown = texts(page(search, engine).recyclerView);
            assertTrue(engine + ": " + shown, shown.containsAll(Arrays.asList(PAGE1)));
            // This title comes from the second tag's search, so it must not appear in the first
            // tag's results.
            assertFalse(shown.contains("狂武藏.2019.1080p"));
        }
    }

    @Test
    public void screenTurnedAfterSearchIsBuiltAgain() {
        searchFirstTag(open());
        // recreate rebuilds the activity after a search. The new searchFragment must show all 11
        // tags again.
        controller.recreate();
        Host.run(1100);
        assertEquals(11, texts(controller.get().searchFragment.tagLayout).size());
    }

    @Test
    public void searchStartedBeforeTheLastAnswersShowsOnlyItsOwnTabs() {
        SearchActivity activity = open();
        SearchFragment search = activity.searchFragment;
        search.tagLayout.getChildAt(0).performClick();
        // back shows the tags again while no engine has answered, and another tag is tapped
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        search.tagLayout.getChildAt(1).performClick();
        until(() -> search.fragments.size() >= 13);
        Host.run(1000);
        // Exactly 13, not more, so tabs from the first search must not be added to the second
        // search's tabs.
        assertEquals(13, search.fragments.size());
        List<String> shown = texts(page(search, 12).recyclerView);
        // Engine 12's page must hold the second tag's title and none of the first tag's.
        assertTrue(shown.toString(), shown.contains("狂武藏.2019.1080p") && !shown.contains(PAGE1[0]));
    }

    @Test
    public void keywordNotHeldGivesNoDataView() {
        // Only engines that answer get a tab; the no-data view is the result page's when its load finds nothing.
        SearchActivity activity = open();
        // The page is built by hand for engine 11 with an unknown keyword and an empty list.
        // commitNow attaches it at once, so its views exist before autoRefresh.
        MagnetResultFragment page = new MagnetResultFragment(11, "不存在的片名", new ArrayList<>());
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, page).commitNow();
        page.refreshLayout.autoRefresh();
        until(() -> texts(page.recyclerView).contains("没有找到结果，点击重试"));
        assertEquals(Arrays.asList("没有找到结果，点击重试"), texts(page.recyclerView));
    }

    @Test
    public void unreachableServerGivesNetErrorView() {
        SearchFragment search = searchFirstTag(open());
        MagnetResultFragment page = page(search, 8);
        String server = System.getProperty("download.server");
        // Pointing download.server at port 1 on localhost makes the reload fail to connect. The
        // old value is put back in finally, even if the wait throws.
        System.setProperty("download.server", "http://127.0.0.1:1");
        try {
            page.refreshLayout.autoRefresh();
            until(() -> texts(page.recyclerView).contains("网络错误，点击重试"));
        } finally {
            System.setProperty("download.server", server);
        }
        assertEquals(Arrays.asList("网络错误，点击重试"), texts(page.recyclerView));
    }

    @Test
    public void loadMoreBringsPage2WithoutBlockedTitles() {
        SearchFragment search = searchFirstTag(open());
        MagnetResultFragment page = page(search, 12);
        page.refreshLayout.autoLoadMore();
        // More than 3 entries means page 2 was appended to the three PAGE1 titles.
        until(() -> page.entities.size() > 3);
        Host.run(500);
        // The page counter starts at 1, so one load-more makes it 2.
        assertEquals(2, page.page);
        List<String> titles = new ArrayList<>();
        page.entities.forEach(e -> titles.add(e.getTitle()));
        // page 2 holds 终局之战 and a title that the lexicon's country words block
        assertEquals(Arrays.asList(PAGE1[0], PAGE1[1], PAGE1[2], "复仇者联盟4：终局之战.2019.2160p"), titles);
    }

    @Test
    public void resultOpensTorrentInfoPopupWithItsFiles() throws Exception {
        // the swarm holds the torrent of the first catalog title (info-hash 87f73f75...)
        File swarm = tmp.newFolder("swarm");
        // A bencoded info dictionary with two files, of 1000 and 100 bytes, and one 20-byte pieces
        // string. It is written wrapped as d4:info...e.
        String info = "d5:filesld6:lengthi1000e4:pathl17:Avengers.2012.mkveed6:lengthi100e4:pathl12:Avengers.srteee"
                + "4:name13:Avengers.201212:piece lengthi16384e6:pieces20:aaaaaaaaaaaaaaaaaaaae";
        Files.write(new File(swarm, "avengers.torrent").toPath(), ("d4:info" + info + "e").getBytes(StandardCharsets.US_ASCII));
        // download.swarm points the app at this folder. It is cleared in finally, so later tests
        // in the same JVM don't see it.
        System.setProperty("download.swarm", swarm.getPath());
        try {
            SearchActivity activity = open();
            SearchFragment search = searchFirstTag(activity);
            MagnetResultFragment page = page(search, 0);
            // Taps the first row of engine 0's list. The popup is added as the last child of the
            // decor view, which the next line waits for.
            page.recyclerView.getChildAt(0).performClick();
            ViewGroup content = (ViewGroup) activity.getWindow().getDecorView();
            until(() -> content.getChildAt(content.getChildCount() - 1) instanceof TorrentInfoPopup);
            TorrentInfoPopup popup = (TorrentInfoPopup) content.getChildAt(content.getChildCount() - 1);
            Host.run(500);
            List<String> shown = texts(popup);
            assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Avengers.2012.mkv", "Avengers.srt")));
            // torrentFiles holds the two file entries of the info dictionary.
            assertEquals(2, popup.torrentFiles.size());
        } finally {
            System.clearProperty("download.swarm");
        }
    }
}

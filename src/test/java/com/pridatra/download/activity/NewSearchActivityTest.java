/*
 * Robolectric tests of the search-site screen. They open the site picker popup, add, edit and
 * delete sites through AddSearchUrlActivity, run keyword searches that open AgentWebActivity, and
 * check the keyword chips and stored rows. The static helpers lay out the picker list, read row
 * names and chips, and fill in and submit the add-site form. Sites and history are stored in
 * LitePal tables, so a rebuilt activity must show what an earlier instance saved.
 */
package com.pridatra.download.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pridatra.download.Host;
import com.pridatra.download.R;
import com.pridatra.download.entity.SearchHistory;
import com.pridatra.download.entity.SearchUrlEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewSearchActivityTest {
    /**
     * Search URL template in which %s takes the keyword. The first test expects a search for
     * "ubuntu" to load exactly this string with %s replaced by that word.
     */
    static final String BING = "https://cn.bing.com/search?q=%s";

    /**
     * Returns the picker popup's list after forcing a measure and a layout into a 1000 by 1000
     * box. Without the layout, the layout manager has no child views and findViewByPosition in the
     * tests would return null. The popup must already exist, so the tests click the type panel
     * before calling this.
     */
    static RecyclerView picker(NewSearchActivity search) {
        RecyclerView list = search.popupWindow.getContentView().findViewById(R.id.lang_list);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        return list;
    }

    /**
     * Reads the site_name text of the row at the given position. The row must be laid out first
     * (see picker), or findViewByPosition returns null and the chain throws a
     * NullPointerException.
     */
    static String siteName(RecyclerView list, int position) {
        return ((TextView) list.getLayoutManager().findViewByPosition(position).findViewById(R.id.site_name)).getText().toString();
    }

    /**
     * Fills in the add-site form, clicks save and returns the text of the latest toast. If a click
     * shows no toast, an older toast's text comes back, so each assertion relies on the click
     * producing its own message.
     */
    static String saveAndToast(AddSearchUrlActivity add, String name, String url) {
        ((EditText) add.findViewById(R.id.name_edittext)).setText(name);
        ((EditText) add.findViewById(R.id.url_edittext)).setText(url);
        add.findViewById(R.id.save_button).performClick();
        Host.run(10);
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Collects the text of every child of historyLayout in child order. Each child is cast to
     * TextView, so any other kind of view there would throw a ClassCastException.
     */
    static List<String> chips(NewSearchActivity search) {
        List<String> names = new java.util.ArrayList<>();
        for (int i = 0; i < search.historyLayout.getChildCount(); i++) {
            names.add(((TextView) search.historyLayout.getChildAt(i)).getText().toString());
        }
        return names;
    }

    /**
     * Follows one whole path: open the picker, add a site, pick it, search, then build a new
     * screen and search again. The final chip order shows that a new keyword goes first and that
     * tapping an existing chip adds no duplicate.
     */
    @Test
    public void addedSiteIsPickedAndSearchedAndHistoryIsKept() {
        ActivityController<NewSearchActivity> controller = Robolectric.buildActivity(NewSearchActivity.class).setup();
        NewSearchActivity search = controller.get();
        search.findViewById(R.id.type_panel).performClick();
        assertTrue(search.popupWindow.isShowing());
        search.popupWindow.getContentView().findViewById(R.id.btn_add).performClick();
        // getNextStartedActivity removes the intent it returns from the queue, so each later call
        // sees only activities started after this one.
        Intent next = shadowOf(search).getNextStartedActivity();
        assertEquals(AddSearchUrlActivity.class.getName(), next.getComponent().getClassName());

        // The add screen is built from the intent the picker sent, so any extras it carries reach
        // AddSearchUrlActivity as they would in the app.
        AddSearchUrlActivity add = Robolectric.buildActivity(AddSearchUrlActivity.class, next).setup().get();
        assertEquals("保存成功", saveAndToast(add, "必应", BING));
        // A successful save finishes the add screen. The refused saves in the second test leave it
        // open.
        assertTrue(add.isFinishing());

        // back on the search screen the open picker lists the new site under the default one
        controller.pause().resume();
        RecyclerView list = picker(search);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("百度", siteName(list, 0));
        assertEquals("必应", siteName(list, 1));
        // Clicking row 1 selects that site. The type label then shows its name, and that choice
        // decides which URL template the search below uses.
        list.getLayoutManager().findViewByPosition(1).performClick();
        assertEquals("必应", ((TextView) search.findViewById(R.id.type)).getText().toString());

        ((EditText) search.findViewById(R.id.edit)).setText("ubuntu");
        // One click both adds the chip and starts the web screen, and both are checked before the
        // next getNextStartedActivity.
        search.findViewById(R.id.btn_search).performClick();
        assertEquals(List.of("ubuntu"), chips(search));
        next = shadowOf(search).getNextStartedActivity();
        assertEquals(AgentWebActivity.class.getName(), next.getComponent().getClassName());
        AgentWebActivity web = Robolectric.buildActivity(AgentWebActivity.class, next).setup().get();
        ShadowWebView page = shadowOf((android.webkit.WebView) web.findViewById(R.id.web_view));
        // Replacing the %s of BING with "ubuntu" gives exactly this URL, which proves the picked
        // site's template was used.
        assertEquals("https://cn.bing.com/search?q=ubuntu", page.getLastLoadedUrl());

        // a restarted screen shows the stored chip and choice; searching a keyword again keeps one chip of it, last
        controller.pause().stop().destroy();
        // This is a new activity instance over the same storage, so the chip and the chosen site
        // must come from what was saved and not from the destroyed instance's views.
        search = Robolectric.buildActivity(NewSearchActivity.class).setup().get();
        assertEquals(List.of("ubuntu"), chips(search));
        assertEquals("必应", ((TextView) search.findViewById(R.id.type)).getText().toString());
        ((EditText) search.findViewById(R.id.edit)).setText("debian");
        search.findViewById(R.id.btn_search).performClick();
        // Child 0 is the newest chip, "debian". Tapping it searches that keyword a second time.
        search.historyLayout.getChildAt(0).performClick();
        assertEquals(List.of("debian", "ubuntu"), chips(search));
        // Three searches of two distinct words leave two stored rows, so a repeated keyword reuses
        // its row.
        assertEquals(2, LitePal.findAll(SearchHistory.class).size());
    }

    @Test
    public void addSiteRefusesEmptyMalformedAndUsedNames() {
        new SearchUrlEntity("百度", "https://www.baidu.com/", true).save();
        AddSearchUrlActivity add = Robolectric.buildActivity(AddSearchUrlActivity.class,
                new Intent().putExtra("name", "").putExtra("url", "")).setup().get();
        // performClick calls the click listener whatever the enabled state, so the saves below
        // still reach validation.
        assertFalse(add.findViewById(R.id.save_button).isEnabled());
        assertEquals("名称不能为空", saveAndToast(add, "", BING));
        assertEquals("网址不能为空", saveAndToast(add, "必应", ""));
        assertEquals("网址必须以http://或https://开头", saveAndToast(add, "必应", "cn.bing.com"));
        assertEquals("名称已存在，请重命名", saveAndToast(add, "百度", BING));
        assertFalse(add.isFinishing());
        // Only the pre-saved row exists, so none of the four attempts was stored.
        assertEquals(1, LitePal.findAll(SearchUrlEntity.class).size());
    }

    @Test
    public void pickerEditsTheTappedSiteAndDeletesTheRow() {
        new SearchUrlEntity("百度", "https://www.baidu.com/s?wd=%s", true).save();
        new SearchUrlEntity("必应", BING, false).save();
        app.download.settings.AppSettings.setSearchUrlName("必应");
        NewSearchActivity search = Robolectric.buildActivity(NewSearchActivity.class).setup().get();
        search.findViewById(R.id.type_panel).performClick();
        RecyclerView list = picker(search);

        // the edit button of a row opens that row's site
        list.getLayoutManager().findViewByPosition(0).findViewById(R.id.edit).performClick();
        // The edit intent carries the row's stored name and url unchanged, including the %s
        // placeholder.
        Intent edit = shadowOf(search).getNextStartedActivity();
        assertEquals("百度", edit.getStringExtra("name"));
        assertEquals("https://www.baidu.com/s?wd=%s", edit.getStringExtra("url"));

        list.getLayoutManager().findViewByPosition(1).findViewById(R.id.btn_delete).performClick();
        // Deletion waits for the confirm dialog. Only its positive button removes the row from
        // both the adapter and LitePal.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.run(10);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(0, LitePal.where("name = ?", "必应").find(SearchUrlEntity.class).size());

        // with the selected last site deleted, a search goes to the site left
        ((EditText) search.findViewById(R.id.edit)).setText("debian");
        search.findViewById(R.id.btn_search).performClick();
        AgentWebActivity web = Robolectric.buildActivity(AgentWebActivity.class, shadowOf(search).getNextStartedActivity()).setup().get();
        // This is the remaining site's template with "debian" in place of %s.
        assertEquals("https://www.baidu.com/s?wd=debian", shadowOf((android.webkit.WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
    }
}

/*
 * Drives the browser tile from the main menu into AgentWebActivity and feeds its WebViewClient
 * page events by hand. The links sniffed from loaded resources and from the page's anchors must
 * appear in a SniffingPopup. A long press copies a link, and a tap opens AddLinkPopup. Back must
 * start MainActivity.
 */
package com.pridatra.download.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.recyclerview.widget.RecyclerView;

import com.pridatra.download.Host;
import com.pridatra.download.R;
import com.pridatra.download.popup.AddLinkPopup;
import com.pridatra.download.popup.SniffingPopup;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import static com.pridatra.download.popup.TorrentPopupsTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AgentWebActivityTest {
    /**
     * Three links of different schemes that the page offers; only their form matters.
     */
    static final String MAGNET = "magnet:?xt=urn:btih:0123456789abcdef0123456789abcdef01234567";
    static final String ED2K = "ed2k://|file|film.mkv|1024|0123456789ABCDEF0123456789ABCDEF|/";
    static final String MP4 = "http://cdn.example.com/video/clip.mp4";

    @BeforeClass
    public static void servers() throws Exception {
        server.StandInServer.start();
    }

    @Test
    public void browserTileOpensPageSniffsLinksAndBackReturnsToLauncher() {
        Host.storage();
        Host.grantStorage();
        // MainActivity is built directly rather than through the launcher.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView tiles = main.findViewById(R.id.rv_menu);
        Host.run(100);
        // Looper time lets the menu lay out first; position 3 is the browser tile.
        View browser = tiles.getLayoutManager().findViewByPosition(3);
        assertEquals("浏览器", find(browser, android.widget.TextView.class).getText().toString());
        browser.performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(AgentWebActivity.class.getName(), next.getComponent().getClassName());

        AgentWebActivity web = Robolectric.buildActivity(AgentWebActivity.class, next).setup().get();
        WebView webView = web.findViewById(R.id.web_view);
        ShadowWebView page = shadowOf(webView);
        // The browser's start page is loaded on creation.
        assertEquals("https://www.baidu.com/", page.getLastLoadedUrl());

        // the page loads a video, then its anchors are read when it finishes
        WebViewClient client = page.getWebViewClient();
        // The calls run in page order: loading starts, two resources load, then loading finishes,
        // which asks for the page's anchors by script.
        client.onPageStarted(webView, "https://www.baidu.com/", null);
        client.onLoadResource(webView, "https://www.baidu.com/logo.png");
        client.onLoadResource(webView, MP4);
        client.onPageFinished(webView, "https://www.baidu.com/");
        // The script callback is answered with a JSON array of three anchor hrefs.
        page.getLastEvaluatedJavascriptCallback().onReceiveValue(
                "[\"https://www.baidu.com/more\",\"" + MAGNET + "\",\"" + ED2K + "\"]");
        Host.run(100);
        SniffingPopup sniff = find(web, SniffingPopup.class);
        assertNotNull(sniff);
        RecyclerView rows = sniff.findViewById(R.id.recycler);
        Host.run(100);
        // There are three rows: the MP4, the magnet and the ed2k link. The logo image and the
        // plain page link are not listed.
        assertEquals(3, rows.getAdapter().getItemCount());
        // The popup's panel spans at least 80% of the window width.
        assertTrue(((View) rows.getParent()).getWidth() >= web.getWindow().getDecorView().getWidth() * 0.8);
        // The resource caught while loading is listed before the anchors.
        assertEquals(MP4, ((android.widget.TextView) rows.getLayoutManager().findViewByPosition(0)).getText().toString());

        // a long press copies the link and opens nothing when the finger lifts, a tap offers it in AddLinkPopup
        View magnet = rows.getLayoutManager().findViewByPosition(1);
        // Down at time 0, then more looper time than the long-press timeout, then up, so the press
        // counts as long and not as a tap.
        magnet.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        Host.run(ViewConfiguration.getLongPressTimeout() + 100);
        magnet.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 1, 1, 0));
        Host.run(100);
        ClipboardManager clip = (ClipboardManager) web.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(MAGNET, clip.getPrimaryClip().getItemAt(0).getText().toString());
        // A long press must not also open the add popup on release.
        assertNull(find(web, AddLinkPopup.class));
        // A plain tap on row 2, the ed2k link, opens AddLinkPopup filled with it.
        rows.getLayoutManager().findViewByPosition(2).performClick();
        Host.run(100);
        AddLinkPopup add = find(web, AddLinkPopup.class);
        assertNotNull(add);
        assertEquals(ED2K, add.linkEditText.getText().toString());

        // a tapped link the page cannot load is kept from the page and offered at once; http pages load
        assertEquals(false, client.shouldOverrideUrlLoading(webView, "https://www.baidu.com/next"));
        // A thunder link is taken from the page (true) and offered in the popup.
        assertTrue(client.shouldOverrideUrlLoading(webView, "thunder://QUFodHRwOi8vZXhhbXBsZS5jb20vYS5tcDRaWg=="));
        Host.run(100);
        ViewGroup content = (ViewGroup) web.getWindow().getDecorView();
        // The newest popup is the last child added to the decor view.
        SniffingPopup again = (SniffingPopup) content.getChildAt(content.getChildCount() - 1);
        // Four links means the tapped link is added to the three already sniffed.
        assertEquals(4, again.links.size());

        // back goes to the screen that started the browser
        assertTrue(web.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(MainActivity.class.getName(), shadowOf(web).getNextStartedActivity().getComponent().getClassName());
    }
}

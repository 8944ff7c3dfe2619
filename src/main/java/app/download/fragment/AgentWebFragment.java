/*
 * Shows a web page in an AgentWeb-driven WebView and gathers the download links that browsing
 * reveals. Four routes feed addLink: navigations, loaded resources, the WebView's download
 * callback and, once a page finishes, a script that reads every anchor's href. addLink filters
 * through isDownloadLink and the seen list, so links holds each link once, in the order it was
 * found. showLinks opens a SniffingPopup with a copy of links whenever the list has grown since
 * the last popup. The lifecycle methods pass resume, pause and destroy on to the WebView.
 */
package app.download.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.just.agentweb.AgentWeb;
import com.lxj.xpopup.XPopup;
import com.pridatra.download.R;
import com.pridatra.download.entity.SniffingLinkEntity;
import com.pridatra.download.popup.SniffingPopup;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import app.webview.chrome.WebChromeLogger;
import app.webview.chrome.WebViewClientLogger;
import app.webview.ui.WebUiController;

/**
 * Browses the page given by the "url" argument and sniffs the download links it leads to
 * (magnet, thunder, ed2k, ftp and http(s) links to files); they are listed in SniffingPopup.
 */
public class AgentWebFragment extends Fragment {
    /** http(s) links whose path ends in a downloadable file type. */
    public static final Pattern FILE_LINK = Pattern.compile(
            "^https?://[^?#]+\\.(mp4|mkv|avi|rmvb|rm|flv|mov|wmv|m3u8|mp3|flac|apk|zip|rar|7z|iso|exe|torrent)([?#].*)?$",
            Pattern.CASE_INSENSITIVE);

    /**
     * Null until onViewCreated and again after onDestroyView, so the lifecycle methods check it
     * before use.
     */
    public AgentWeb agentWeb;
    public List<SniffingLinkEntity> links = new ArrayList<>();
    /**
     * Holds the raw URLs already added, kept beside links, so a link reported by several routes is
     * added once; contains scans the list.
     */
    public List<String> seen = new ArrayList<>();
    /** Number of links the last popup showed; a new popup opens only when more were found. */
    public int shownCount;

    public static AgentWebFragment newInstance(Bundle bundle) {
        AgentWebFragment fragment = new AgentWebFragment();
        // The caller puts "url" into the bundle after this call, so the bundle itself is kept.
        fragment.setArguments(bundle);
        return fragment;
    }

    public AgentWeb getAgentWeb() {
        return agentWeb;
    }

    public static boolean isDownloadLink(String url) {
        return url.startsWith("magnet:?") || url.startsWith("thunder://") || url.startsWith("ed2k://")
                || url.startsWith("ftp://") || FILE_LINK.matcher(url).matches();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_agent_web, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        WebView webView = view.findViewById(R.id.web_view);
        final WebUiController uiController = new WebUiController(getActivity());
        // Fires when the WebView hands over a URL to download rather than display. showLinks runs
        // even when addLink rejected a duplicate, since it opens nothing unless the list grew.
        webView.setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) -> {
            uiController.onShowMessage("发现下载链接", "onDownloadStart");
            addLink(url);
            showLinks();
        });
        // getArguments() must hold "url", and the page starts loading as soon as the AgentWeb is
        // built.
        agentWeb = AgentWeb.with(webView)
                .setAgentWebUIController(uiController)
                .useMiddlewareWebChrome(new WebChromeLogger())
                .useMiddlewareWebClient(new WebViewClientLogger())
                .setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                        // Forwards to the String overload so both overloads apply the same rules.
                        return shouldOverrideUrlLoading(view, request.getUrl().toString());
                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        // Web pages load normally (false lets the WebView proceed), but each URL
                        // is still offered to addLink, so a direct file link gets listed.
                        if (url.startsWith("http://") || url.startsWith("https://")) {
                            addLink(url);
                            return false;
                        }
                        // Other schemes can't be loaded in the page; a download link among them is
                        // offered at once.
                        if (addLink(url)) {
                            showLinks();
                        }
                        return true;
                    }

                    @Override
                    public void onLoadResource(WebView view, String url) {
                        // Each subresource the page fetches is checked too; the popup for these
                        // waits until onPageFinished.
                        addLink(url);
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        // Links in the page's anchors (magnet: and the like) are sniffed too.
                        view.evaluateJavascript("(function(){var a=document.links,r=[];for(var i=0;i<a.length;i++)r.push(a[i].href);return r;})()",
                                value -> {
                                    try {
                                        // The callback value is the script's result as JSON, an
                                        // array of href strings. A result that is not an array
                                        // lands in the catch, and the popup is still offered
                                        // afterwards.
                                        JSONArray hrefs = new JSONArray(value);
                                        for (int i = 0; i < hrefs.length(); i++) {
                                            addLink(hrefs.getString(i));
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    showLinks();
                                });
                    }
                })
                .createAgentWeb()
                .go(getArguments().getString("url"));
    }

    /** Adds url if it is a download link not seen yet; says whether it was added. */
    public boolean addLink(String url) {
        if (url == null || seen.contains(url) || !isDownloadLink(url)) {
            return false;
        }
        seen.add(url);
        links.add(new SniffingLinkEntity(url));
        return true;
    }

    public void showLinks() {
        // Example: after a popup with 3 links, shownCount is 3. A fourth link raises the size to 4
        // and a new popup lists all 4, while duplicates add nothing and open nothing.
        if (links.size() <= shownCount || getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        shownCount = links.size();
        // The popup gets a copy, so links added later leave the list it shows unchanged.
        new XPopup.Builder(getActivity())
                .asCustom(new SniffingPopup(getActivity(), new ArrayList<>(links)))
                .show();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (agentWeb != null) {
            agentWeb.getWebCreator().getWebView().onResume();
        }
    }

    @Override
    public void onPause() {
        if (agentWeb != null) {
            agentWeb.getWebCreator().getWebView().onPause();
        }
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        if (agentWeb != null) {
            // Destroying the WebView and nulling agentWeb here stops onResume and onPause from
            // touching a destroyed view if the fragment outlives its view.
            agentWeb.getWebCreator().getWebView().destroy();
            agentWeb = null;
        }
        super.onDestroyView();
    }
}

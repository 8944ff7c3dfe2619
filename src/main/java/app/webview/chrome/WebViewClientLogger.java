/*
 * AgentWeb client middleware that counts URL-loading decisions in a static counter, then leaves
 * each decision to the base class.
 */
package app.webview.chrome;

import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.just.agentweb.MiddlewareWebClientBase;

public class WebViewClientLogger extends MiddlewareWebClientBase {

    /**
     * Starts at 1 and is shared by every instance; each call to either shouldOverrideUrlLoading
     * overload adds one.
     */
    static public int requestCount = 1;

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

        String msg = "MiddlewareWebViewClient -- >  shouldOverrideUrlLoading:" + request.getUrl().toString() + "  c:" + (requestCount++);

        return super.shouldOverrideUrlLoading(view, request);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {

        String msg = "MiddlewareWebViewClient -- >  shouldOverrideUrlLoading:" + url + "  c:" + (requestCount++);

        return super.shouldOverrideUrlLoading(view, url);
    }
}

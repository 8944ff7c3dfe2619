/*
 * AgentWeb chrome middleware that overrides page progress and JavaScript alerts, handing both
 * straight to the base class unchanged.
 */
package app.webview.chrome;

import android.webkit.JsResult;
import android.webkit.WebView;

import com.just.agentweb.MiddlewareWebChromeBase;

public class WebChromeLogger extends MiddlewareWebChromeBase {
    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        return super.onJsAlert(view, url, message, result);
    }
}

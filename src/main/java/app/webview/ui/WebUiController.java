/*
 * AgentWeb UI controller whose message and item-selection prompts fall through to the base
 * implementation unchanged.
 */
package app.webview.ui;

import android.app.Activity;
import android.os.Handler;
import android.webkit.WebView;

import com.just.agentweb.AgentWebUIControllerImplBase;

public class WebUiController extends AgentWebUIControllerImplBase
{

    public WebUiController(Activity activity) {
    }


    @Override
    public void onShowMessage(String message, String from) {
        super.onShowMessage(message, from);

    }

    @Override
    public void onSelectItemsPrompt(WebView view, String url, String[] items, Handler.Callback ok) {
        super.onSelectItemsPrompt(view, url, items, ok);
    }
}

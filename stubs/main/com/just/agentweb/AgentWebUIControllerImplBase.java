// Stands in for AgentWeb's com.just.agentweb.AgentWebUIControllerImplBase: shows messages and item prompts for the page.
package com.just.agentweb;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebView;
import android.widget.Toast;

public class AgentWebUIControllerImplBase {
    private Activity activity;

    void bind(Activity activity) {
        this.activity = activity;
    }

    public void onShowMessage(String message, String from) {
        if (activity != null) {
            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
        }
    }

    /** Lists the items; the chosen index reaches ok as Message.what. */
    public void onSelectItemsPrompt(WebView view, String url, String[] items, final Handler.Callback ok) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setItems(items, (dialog, which) -> {
                    Message message = Message.obtain();
                    message.what = which;
                    ok.handleMessage(message);
                })
                .show();
    }
}

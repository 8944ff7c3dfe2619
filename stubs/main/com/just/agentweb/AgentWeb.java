// Stands in for AgentWeb's com.just.agentweb.AgentWeb: a WebView with a UI controller and chains of middleware clients.
package com.just.agentweb;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class AgentWeb {
    private final WebView webView;

    private AgentWeb(WebView webView) {
        this.webView = webView;
    }

    /**
     * Takes the WebView to drive, where AgentWeb's own with takes an Activity or Fragment and
     * builds its WebView inside a parent set later.
     */
    public static Builder with(WebView webView) {
        return new Builder(webView);
    }

    public WebCreator getWebCreator() {
        return () -> webView;
    }

    public AgentWeb go(String url) {
        webView.loadUrl(url);
        return this;
    }

    public static class Builder {
        private final WebView webView;
        private AgentWebUIControllerImplBase uiController;
        private WebViewClient webViewClient = new WebViewClient();
        private WebChromeClient webChromeClient = new WebChromeClient();
        private MiddlewareWebClientBase clientHead, clientTail;
        private MiddlewareWebChromeBase chromeHead, chromeTail;

        Builder(WebView webView) {
            this.webView = webView;
        }

        public Builder setAgentWebUIController(AgentWebUIControllerImplBase uiController) {
            this.uiController = uiController;
            return this;
        }

        public Builder setWebViewClient(WebViewClient webViewClient) {
            this.webViewClient = webViewClient;
            return this;
        }

        public Builder setWebChromeClient(WebChromeClient webChromeClient) {
            this.webChromeClient = webChromeClient;
            return this;
        }

        /** Middlewares see each call first, in the order added, and hand it on down to the client set above. */
        public Builder useMiddlewareWebClient(MiddlewareWebClientBase middleware) {
            if (clientHead == null) {
                clientHead = middleware;
            } else {
                clientTail.setDelegate(middleware);
            }
            clientTail = middleware;
            return this;
        }

        public Builder useMiddlewareWebChrome(MiddlewareWebChromeBase middleware) {
            if (chromeHead == null) {
                chromeHead = middleware;
            } else {
                chromeTail.setDelegate(middleware);
            }
            chromeTail = middleware;
            return this;
        }

        @SuppressLint("SetJavaScriptEnabled")
        public AgentWeb createAgentWeb() {
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setDomStorageEnabled(true);
            if (uiController != null && webView.getContext() instanceof Activity) {
                uiController.bind((Activity) webView.getContext());
            }
            if (clientTail != null) {
                clientTail.setDelegate(webViewClient);
            }
            if (chromeTail != null) {
                chromeTail.setDelegate(webChromeClient);
            }
            webView.setWebViewClient(clientHead != null ? clientHead : webViewClient);
            webView.setWebChromeClient(chromeHead != null ? chromeHead : webChromeClient);
            return new AgentWeb(webView);
        }
    }
}

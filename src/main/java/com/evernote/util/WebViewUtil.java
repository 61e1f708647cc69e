package com.evernote.util;

import android.util.Log;
import android.webkit.WebView;

import com.evernote.ui.BaseWebViewClient;

/**
 * Helpers for the app's web views.
 */
public final class WebViewUtil {

    /** Told of every URL a web view is about to load; true means the URL was handled. */
    public interface UrlListener {
        boolean onUrlLoading(WebView view, String url);
    }

    private WebViewUtil() {
    }

    /** Hands every URL the web view loads to the listener, logging it under the caller's tag. */
    public static void setUrlListener(WebView webView, final String tag, final UrlListener listener) {
        webView.setWebViewClient(new BaseWebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d(tag, "loading url: " + url);
                return listener.onUrlLoading(view, url);
            }
        });
    }
}

package com.evernote.util;

import android.webkit.WebView;

import com.evernote.ui.UrlOverrideWebViewClient;

import logging.TaggedLogger;

/** Debug aid for a WebView: turns on remote debugging in builds with web debugging enabled and logs its url loads under a tag. */
public final class WebViewHelper {

    /** Decides whether the WebView must not load a url itself. */
    public interface UrlOverrideListener {
        boolean shouldOverrideUrlLoading(WebView view, String url);
    }

    private WebViewHelper() {
    }

    public static void attach(WebView webView, String tag, final UrlOverrideListener listener) {
        if (ServiceLocator.features().isWebDebugEnabled()) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        final TaggedLogger log = TaggedLogger.forName(tag);
        webView.setWebViewClient(new UrlOverrideWebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                log.debug("shouldOverrideUrlLoading - url = " + url);
                return listener.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                log.debug("onPageFinished - url = " + url);
            }
        });
    }
}

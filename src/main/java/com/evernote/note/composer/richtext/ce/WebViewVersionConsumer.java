/*
 * Handles the outcome of reading the WebView package info. An error is logged and nothing else
 * happens. Otherwise, the user agent given at construction and the reported version are stored as
 * diagnostic values, sent as two tracking events and logged.
 */
package com.evernote.note.composer.richtext.ce;

import com.evernote.android.ce.webview.CeWebView;
import com.evernote.android.ce.webview.WebViewPackageInfo;
import com.evernote.client.tracker.Tracker;
import com.evernote.util.IntentUtils;

class WebViewVersionConsumer implements io.reactivex.functions.BiConsumer {
    final String userAgent;

    WebViewVersionConsumer(CeWebView ceWebView, String userAgent) {
        this.userAgent = userAgent;
    }

    @Override
    public void accept(Object result, Object error) throws Exception {
        // Both arguments are cast without checks, so the source must deliver a WebViewPackageInfo
        // result or a Throwable error; on success the error is null.
        WebViewPackageInfo webViewPackageInfo = (WebViewPackageInfo) result;
        Throwable th = (Throwable) error;
        if (th != null) {
            CeWebView.LOG.errorWithThrowable("Couldn't read webview version", th);
            return;
        }
        String version = webViewPackageInfo.getVersion();
        IntentUtils.putDiagnosticValue("WebView UA", this.userAgent);
        IntentUtils.putDiagnosticValue("Chromium version", version);
        Tracker.trackEvent("internal_android_ce", "userAgent", this.userAgent, 0L);
        Tracker.trackEvent("internal_android_ce", "chromiumVersion", version, 0L);
        CeWebView.LOG.infoWithThrowable("Chromium WebView v" + version, null);
    }
}

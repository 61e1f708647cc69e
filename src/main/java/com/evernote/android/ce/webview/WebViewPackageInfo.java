package com.evernote.android.ce.webview;

/** The installed WebView package as read for diagnostics: its version name. */
public class WebViewPackageInfo {
    private final String version;

    public WebViewPackageInfo(String version) {
        this.version = version;
    }

    public String getVersion() {
        return version;
    }
}

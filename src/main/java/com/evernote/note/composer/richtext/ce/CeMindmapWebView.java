package com.evernote.note.composer.richtext.ce;

import android.os.Handler;
import android.webkit.JavascriptInterface;

import com.evernote.android.ce.webview.CeWebView;

public class CeMindmapWebView extends EditorController {
    public CeMindmapWebView(Handler widget, CeWebView ceWebView) {
        super(ceWebView, widget);
    }

    /**
     * Called from page JavaScript on a WebView background thread, not the UI thread.
     */
    @JavascriptInterface
    public void onMindmapViewLoaded() {
        // The loaded mind map page takes commands from now on, as the editor page does once it calls editorReady.
        editorReady();
    }
}

package com.evernote.note.composer.richtext.ce;

import android.app.Activity;
import android.os.Handler;
import android.webkit.JavascriptInterface;

import com.evernote.android.ce.event.CeJavascriptEventParser;
import com.evernote.android.ce.webview.CeWebView;
import com.evernote.android.firebase.FirebaseHelper;
import com.evernote.client.AbstractAccount;

public class CeMindmapWebView extends EditorController {
    public CeMindmapWebView(EditorEventDispatcher eventDispatcher, CeJavascriptEventParser parser, Handler widget, CeWebView ceWebView, ClipboardHandler clipboardHandler, Activity activity, AbstractAccount account, FirebaseHelper firebaseHelper) {
        super(eventDispatcher, parser, widget, ceWebView, clipboardHandler, activity, account, firebaseHelper, null);
    }

    /**
     * Called from page JavaScript on a WebView background thread, not the UI thread. Forwards the
     * load event to handleEvent with all three flags false.
     */
    @JavascriptInterface
    public void onMindmapViewLoaded() {
        handleEvent("onMindmapViewLoaded", false, false, false);
    }
}

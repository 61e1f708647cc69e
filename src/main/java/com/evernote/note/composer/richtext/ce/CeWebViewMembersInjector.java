package com.evernote.note.composer.richtext.ce;

import com.evernote.android.ce.webview.CeWebView;
import com.evernote.android.ce.webview.WebViewBridge;

import events.EventSink;

/**
 * Static setters that assign dependencies straight into CeWebView's fields, bypassing any
 * constructor.
 */
public final class CeWebViewMembersInjector implements dagger.MembersInjector<CeWebView> {

    public static void injectEventSink(CeWebView instance, EventSink eventSink) {
        instance.eventSink = eventSink;
    }

    public static void injectBridge(CeWebView instance, WebViewBridge bridge) {
        instance.bridge = bridge;
    }
}

/*
 * Sets a CeWebView's eventSink and bridge fields from their Dagger providers, event sink first.
 * injectMembers fetches a value from each provider on every call, so whether views share one
 * router or controller depends on how those providers are scoped. The static setters let a single
 * field be assigned on its own.
 */
package com.evernote.note.composer.richtext.ce;

import com.evernote.android.ce.webview.CeWebView;
import com.obnevio.note.composer.richtext.ce.event.CeEventRouter;

import javax.inject.Provider;

public final class CeWebViewMembersInjector implements dagger.MembersInjector<CeWebView> {
    private final Provider<CeEventRouter> eventSinkProvider;
    private final Provider<EditorController> bridgeProvider;

    public CeWebViewMembersInjector(Provider<CeEventRouter> eventSinkProvider, Provider<EditorController> bridgeProvider) {
        this.eventSinkProvider = eventSinkProvider;
        this.bridgeProvider = bridgeProvider;
    }

    @Override
    public void injectMembers(CeWebView instance) {
        injectEventSink(instance, eventSinkProvider.get());
        injectBridge(instance, bridgeProvider.get());
    }

    public static void injectEventSink(CeWebView instance, CeEventRouter eventSink) {
        instance.eventSink = eventSink;
    }

    public static void injectBridge(CeWebView instance, EditorController bridge) {
        instance.bridge = bridge;
    }
}

/*
 * Wires one gallery screen. Builder collects the fragment and the note, and build makes the
 * component. inject fills the fragment's fields. Later, builder() gives a BridgeBuilder that turns
 * the web view, the page and the JS info into the bridge. One CeJavascriptEventParser is made per
 * component and is shared by the fragment and its bridge.
 */
package com.evernote.ui.templates.gallery

import androidx.fragment.app.Fragment
import app.template.TemplateUrlProvider
import com.evernote.android.ce.event.CeJavascriptEventParser
import com.evernote.android.ce.javascript.bridge.CeJsBridgeAdapter
import com.evernote.android.ce.javascript.bridge.TemplateJsInfoProvider
import com.evernote.android.ce.javascript.initializers.NoteData
import com.evernote.android.ce.webview.CeWebView
import com.evernote.client.AbstractAccount
import com.evernote.util.Features

/**
 * The objects of one template gallery screen ([fragment], opened on [noteData]) for [account]:
 * fills the screen's injected fields and builds its bridge to the page.
 */
class TemplateGalleryComponent(
        private val fragment: Fragment,
        private val noteData: NoteData,
        private val account: AbstractAccount,
        private val features: Features?
) {

    /**
     * The fragment's eventParser and the bridge's parser are this same instance.
     */
    private val eventParser = CeJavascriptEventParser()

    /**
     * Sets the fragment's factory, features, parser and both template appliers. No field depends
     * on another, so the order does not matter.
     */
    fun inject(target: TemplateGalleryFragment) {
        target.factory = TemplateGalleryViewModel.Factory(TemplateUrlProvider(account), noteData)
        target.features = features
        target.eventParser = eventParser
        target.personalTemplateApplier = PersonalTemplateApplier(account)
        // The view model factory and the applier each get their own TemplateUrlProvider for the
        // same account.
        target.templateApplier = TemplateApplier(account, TemplateUrlProvider(account))
    }

    /** The builder of the bridge, once the screen has its web view. */
    fun builder(): BridgeBuilder = BridgeBuilder(eventParser)

    class Builder(private val account: AbstractAccount, private val features: Features?) {
        private var fragment: Fragment? = null
        private var noteData: NoteData? = null

        fun fragment(fragment: Fragment): Builder = apply { this.fragment = fragment }

        fun noteData(noteData: NoteData): Builder = apply { this.noteData = noteData }

        // checkNotNull throws IllegalStateException unless fragment() and noteData() were called
        // first.
        fun build(): TemplateGalleryComponent =
                TemplateGalleryComponent(checkNotNull(fragment), checkNotNull(noteData), account, features)
    }

    class BridgeBuilder(private val eventParser: CeJavascriptEventParser) {
        private var webView: CeWebView? = null
        private var state: String? = null
        private var jsInfo: TemplateJsInfoProvider? = null

        fun webView(webView: CeWebView): BridgeBuilder = apply { this.webView = webView }

        /** The page to load (the view model's templateData). */
        fun state(state: String): BridgeBuilder = apply { this.state = state }

        fun jsInfo(jsInfo: TemplateJsInfoProvider): BridgeBuilder = apply { this.jsInfo = jsInfo }

        /**
         * Needs webView, state and jsInfo all set, or checkNotNull throws IllegalStateException.
         */
        fun build(): BridgeComponent =
                BridgeComponent(CeJsBridgeAdapter(checkNotNull(webView), checkNotNull(state), checkNotNull(jsInfo), eventParser))
    }

    class BridgeComponent(private val bridge: CeJsBridgeAdapter) {
        fun bridge(): CeJsBridgeAdapter = bridge
    }
}

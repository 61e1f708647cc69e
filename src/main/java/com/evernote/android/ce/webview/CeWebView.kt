package com.evernote.android.ce.webview

import android.content.Context
import android.util.AttributeSet
import com.evernote.note.composer.richtext.ce.EditorController
import com.evernote.ui.util.EnWebView
import com.obnevio.note.composer.richtext.ce.event.CeEventRouter
import logging.TaggedLogger

/**
 * The web view that runs the note editor page. Keeps the page scale the web view last reported.
 */
open class CeWebView : EnWebView {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /** The page scale before the last change. */
    var previousScale = 1f
        private set

    /** The page scale now. */
    var currentScale = 1f
        private set

    /** Where the page's editor events go; set by CeWebViewMembersInjector. */
    @JvmField
    var eventSink: CeEventRouter? = null

    /** The bridge that sends commands to the page and takes its answers; set by CeWebViewMembersInjector. */
    @JvmField
    var bridge: EditorController? = null

    fun setCurrentScale(oldScale: Float, newScale: Float) {
        previousScale = oldScale
        currentScale = newScale
    }

    companion object {
        @JvmField
        val LOG: TaggedLogger = TaggedLogger.forClass(CeWebView::class.java)
    }
}

package com.evernote.ui.util

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.webkit.WebView

/**
 * Base of the app's web views (editors, graphs, clipper).
 */
open class EnWebView : WebView {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /** Stops loading and destroys the view; it can't be used afterwards. */
    open fun shutdown() {
        stopLoading()
        removeAllViews()
        destroy()
    }

    /** Takes the view out of its parent, then shuts it down. */
    open fun release() {
        (parent as? ViewGroup)?.removeView(this)
        shutdown()
    }
}

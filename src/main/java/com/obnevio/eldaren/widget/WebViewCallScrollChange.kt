/*
 * WebView that passes each scroll position change to one optional listener after the normal
 * handling.
 */
package com.obnevio.eldaren.widget

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView

class WebViewCallScrollChange @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : WebView(context, attrs, defStyleAttr) {

    private var myWebViewScrollChange: ScrollChangeListener? = null

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        myWebViewScrollChange?.onScrolled(l, t, oldl, oldt)
    }

    /**
     * Overload that takes this class's own interface. A later call replaces the listener, and null
     * removes it.
     */
    fun setOnScrollChangeListener(listener: ScrollChangeListener?) {
        myWebViewScrollChange = listener
    }

    interface ScrollChangeListener {
        fun onScrolled(l: Int, t: Int, oldl: Int, oldt: Int)
    }
}

/*
 * WebView whose setters can make it swallow all touch input or close every text-selection action
 * mode.
 */
package com.obnevio.eldaren.editor

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.ActionMode
import android.view.MotionEvent
import com.evernote.ui.util.EnWebView

class EldarenWebView : EnWebView {

    private var interceptTouchEvent = false
    /**
     * By default touches pass through, but every action mode closes until
     * setInterceptActionMode(false) is called.
     */
    private var interceptActionMode = true

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    fun setInterceptActionMode(interceptActionMode: Boolean) {
        this.interceptActionMode = interceptActionMode
    }

    fun setInterceptTouchEvent(interceptTouchEvent: Boolean) {
        this.interceptTouchEvent = interceptTouchEvent
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // Returning true consumes the event without passing it on, so the page gets no taps,
        // scrolls or selection gestures.
        return if (interceptTouchEvent) true else super.onTouchEvent(event)
    }

    override fun startActionMode(callback: ActionMode.Callback?, type: Int): ActionMode? {
        // The mode is still created through the callback and then finished at once, which removes
        // the selection toolbar; both overloads act the same.
        return super.startActionMode(callback, type)?.also { if (interceptActionMode) it.finish() }
    }

    override fun startActionMode(callback: ActionMode.Callback?): ActionMode? {
        return super.startActionMode(callback)?.also { if (interceptActionMode) it.finish() }
    }
}

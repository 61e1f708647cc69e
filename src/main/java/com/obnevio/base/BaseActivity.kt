package com.obnevio.base

import android.graphics.Color
import com.evernote.client.tracker.Tracker
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.util.ActionBarUtils
import org.jetbrains.anko.AnkoLogger

/**
 * Base of the app's newer screens: an [EvernoteFragmentActivity] that reports its screen name,
 * when it has one, as a page view each time it comes to the front.
 */
open class BaseActivity : EvernoteFragmentActivity(), AnkoLogger {

    /** The name this screen is tracked under; null for screens that are not tracked. */
    open fun getScreenName(): String? = null

    override fun onResume() {
        super.onResume()
        getScreenName()?.let { Tracker.trackScreen(it) }
    }

    /** White status bar with dark icons. */
    protected fun setStatusBarWhite() {
        ActionBarUtils.applyWindowColors(this, Color.WHITE)
    }
}

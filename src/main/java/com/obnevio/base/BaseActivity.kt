package com.obnevio.base

import android.graphics.Color
import androidx.fragment.app.Fragment
import com.evernote.client.tracker.Tracker
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.util.ActionBarUtils
import com.obnevio.eldaren.R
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

    /** Shows [fragment] as this screen's content, in R.id.fragment_container. */
    protected fun showFragment(fragment: Fragment) {
        supportFragmentManager.beginTransaction()
            .replace(R.id.fragment_container, fragment)
            .commitAllowingStateLoss()
    }

    /** White status bar with dark icons. */
    protected fun setStatusBarWhite() {
        ActionBarUtils.applyWindowColors(this, Color.WHITE)
    }
}

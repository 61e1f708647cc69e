package com.obnevio.base

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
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
        getScreenName()?.let { Tracker.trackPageView(it) }
    }

    /** A sync broadcast goes to the main fragment, else to this screen's fragments ([BaseFragment.handleIntent]). */
    override fun handleSyncEvent(context: Context, intent: Intent): Boolean =
        super.handleSyncEvent(context, intent)
            || supportFragmentManager.fragments.any { it is BaseFragment && it.handleIntent(context, intent) }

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

    /** A spinner and an empty-state text laid over the content, centred, made on first use. */
    private val centerLoading by lazy { ProgressBar(this).also { addCentered(it) } }
    private val emptyText by lazy { TextView(this).also { addCentered(it) } }

    private fun addCentered(view: View) {
        findViewById<FrameLayout>(android.R.id.content).addView(view, FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
    }

    fun showCenterLoading() {
        centerLoading.visibility = View.VISIBLE
    }

    fun hideCenterLoading() {
        centerLoading.visibility = View.GONE
    }

    /** Shows the empty-state text; without [text] it keeps the text it had. */
    fun showEmpty(text: String? = null) {
        if (text != null) emptyText.text = text
        emptyText.visibility = View.VISIBLE
    }

    fun hideEmpty() {
        emptyText.visibility = View.GONE
    }
}

package com.obnevio.base

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.evernote.client.tracker.Tracker
import com.evernote.ui.EvernoteFragment
import org.jetbrains.anko.AnkoLogger

/**
 * Base of the app's newer fragments: an [EvernoteFragment] that can host child fragments in its
 * own containers. On a tablet in landscape a second pane (a note beside the list) is shown as the
 * "secondary" fragment.
 */
abstract class BaseFragment : EvernoteFragment(), AnkoLogger {

    private var secondaryFragment: Fragment? = null
    private var shownOnce = false

    /** The name this page is tracked under when it shows; empty for pages that are not tracked. */
    open fun getTrackName(): String = ""

    /** Called once the fragment's view is created. */
    open fun onFragmentReady() {}

    /** Called the first time the fragment is shown (resumed while not hidden). */
    open fun onFirstVisible() {}

    /** Frees what the fragment's view held; called when the view is destroyed. */
    open fun releaseResources() {}

    /** The action of the empty-state view's button. */
    open fun onEmptyAction() {}

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        onFragmentReady()
    }

    override fun onResume() {
        super.onResume()
        if (!isHidden) {
            onShown()
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden && isResumed) {
            onShown()
        }
    }

    private fun onShown() {
        if (!shownOnce) {
            shownOnce = true
            onFirstVisible()
        }
        val trackName = getTrackName()
        if (trackName.isNotEmpty()) {
            Tracker.trackPageView(trackName)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        releaseResources()
    }

    /** Called when the screen's layout (portrait or landscape) changes. */
    open fun onLayoutChanged(type: Int) {}

    /** Lets the fragment handle an intent sent to its screen; true when it was handled. */
    open fun handleIntent(context: Context?, intent: Intent?): Boolean = false

    /** Drops views this fragment looked up and kept. */
    open fun clearViewCache() {}

    /** The index of the page showing, for fragments with pages. */
    open fun currentPageIndex(): Int = 0

    /** Makes [toolbar] this fragment's toolbar and its screen's action bar. */
    fun setSupportActionBar(toolbar: Toolbar) {
        this.toolbar = toolbar
        mActivity?.setSupportActionBar(toolbar)
    }

    fun addFragment(fragment: Fragment, containerId: Int) {
        if (!fragment.isAdded) {
            childFragmentManager.beginTransaction().add(containerId, fragment).commitAllowingStateLoss()
        }
    }

    open fun replaceFragment(targetFragment: Fragment, containerId: Int) {
        childFragmentManager.beginTransaction().replace(containerId, targetFragment).commitAllowingStateLoss()
    }

    fun getSecondaryFragment(): Fragment? = secondaryFragment

    /** Shows [fragment] in the second pane [containerId] and keeps it as the secondary fragment. */
    fun showLandNoteFragment(fragment: Fragment, containerId: Int) {
        secondaryFragment = fragment
        replaceFragment(fragment, containerId)
    }

    companion object {
        /** The tag log lines about these fragments go under. */
        fun logTag(): String = "BaseFragment"
    }
}

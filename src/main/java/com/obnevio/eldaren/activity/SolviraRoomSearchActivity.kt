/*
 * Room search screen that swaps between two fragments in one container: tab 1 lists past search
 * records, tab 2 shows results. Each text change is passed to the view model, and an emptied query
 * returns to the records tab. Fragments are created lazily once and then hidden or shown, with
 * their lifecycle capped so only the visible one is resumed. Records are saved on every pause.
 */
package com.obnevio.eldaren.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import androidx.activity.viewModels
import androidx.lifecycle.Lifecycle
import com.evernote.ui.EvernoteFragment
import com.obnevio.eldaren.R
import com.obnevio.eldaren.fragment.SolviraRoomSearchRecordFragment
import com.obnevio.eldaren.fragment.SolviraRoomSearchResultFragment
import com.obnevio.eldaren.viewmodel.SolviraRoomSearchViewModel

/**
 * Search of the square's rooms and their items. Tab 1 shows the search records, tab 2 the
 * results; the "searchType" extra picks the result page that opens first.
 */
class SolviraRoomSearchActivity : BaseSearchActivity() {

    private val viewModel by viewModels<SolviraRoomSearchViewModel>()

    /**
     * Created on first use and kept for the activity's life, so switching tabs reuses the same
     * instance.
     */
    private val recordFragment by lazy(LazyThreadSafetyMode.NONE) { SolviraRoomSearchRecordFragment() }

    private val resultFragment by lazy(LazyThreadSafetyMode.NONE) { SolviraRoomSearchResultFragment() }

    private var currentFragment: EvernoteFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Read before super.onCreate, so the view model already has the page when the base setup
        // runs; a missing extra gives 1.
        viewModel.page = intent.getIntExtra("searchType", 1)
        super.onCreate(savedInstanceState)
        findViewById<ImageView>(R.id.iv_clear).setOnClickListener(ClearSearchClickListener(this))
        viewModel.searchEvent.observe(this, SearchQueryObserver(this))
    }

    override fun initView() {
        super.initView()
        // The screen always opens on the records tab.
        switchTab(1)
    }

    override fun onPause() {
        super.onPause()
        // Saved on each pause, so records survive leaving the screen.
        viewModel.saveSearchRecords()
    }

    override fun onSearchQuery(text: String?) {
        // Only an empty query switches tabs here; a non-empty one leaves the current tab as it is.
        if (text.isNullOrEmpty()) {
            switchTab(1)
        }
    }

    override fun onSearchTextChanged(text: String) {
        viewModel.search(text)
    }

    // 1: search records, 2: search results
    fun switchTab(tab: Int) {
        // Any tab other than 1 selects the results.
        val fragment = if (tab == 1) recordFragment else resultFragment
        if (fragment == currentFragment) {
            return
        }
        val transaction = supportFragmentManager.beginTransaction()
        currentFragment?.let {
            // The outgoing fragment is hidden and capped at STARTED, so it leaves the resumed
            // state while staying added.
            transaction.hide(it).setMaxLifecycle(it, Lifecycle.State.STARTED)
        }
        // The first switch to a fragment adds it; later switches only show it again.
        if (!fragment.isAdded) {
            transaction.add(R.id.fl_container, fragment)
        } else {
            transaction.show(fragment)
        }
        transaction.setMaxLifecycle(fragment, Lifecycle.State.RESUMED)
        currentFragment = fragment
        // Commits even after the state was saved, at the cost of this change not being restored.
        transaction.commitAllowingStateLoss()
    }

    companion object {
        /** Opens the search with the rooms result page (searchType 2) first; a null context opens nothing. */
        @JvmStatic
        fun launchRoomType(context: Context?) {
            context?.startActivity(Intent(context, SolviraRoomSearchActivity::class.java).putExtra("searchType", 2))
        }
    }
}

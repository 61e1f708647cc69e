/*
 * Runs a search screen that swaps three fragments in one container: the record fragment while the
 * query is empty, the search fragment while the user types, and the result fragment once a search
 * is submitted. Typing schedules a keyword-match search 200 ms later, and each new keystroke
 * cancels the pending one. Searches, search records and loading status all go through one shared
 * view model, and the activity turns its status events into showing or dismissing a progress bar.
 * The companion functions let other classes reach the view model, the tag flag and fragment
 * switching, and set a flag that makes the next query change be ignored.
 */
package com.obnevio.eldaren.activity

import android.os.Bundle
import androidx.activity.viewModels
import androidx.appcompat.widget.AppCompatEditText
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import com.evernote.ui.EvernoteFragment
import com.evernote.util.ToastUtils
import com.obnevio.eldaren.R
import com.obnevio.eldaren.fragment.SolviraSearchFragment
import com.obnevio.eldaren.fragment.SolviraSearchRecordFragment
import com.obnevio.eldaren.fragment.SolviraSearchResultFragment
import com.obnevio.eldaren.viewmodel.SolviraSearchViewModel
import com.obnevio.eldaren.widget.EldarenNetLoadingUtil

class SolviraSearchActivity : BaseSearchActivity() {

    /**
     * Read once from the intent on first use, false when the extra is absent, and passed to every
     * search this activity starts.
     */
    private val searchWithoutTag by lazy {
        intent.getBooleanExtra("search_is_search_without_tag", false)
    }

    // Debounced search started while the user is typing
    private val searchRunnable by lazy(LazyThreadSafetyMode.NONE) {
        // A single instance is reused so that removeCallbacks in onSearchQuery and onDestroy can
        // cancel the pending run; keyword is overwritten before each post.
        object : Runnable {
            var keyword: String = ""
            override fun run() {
                viewModel.search(keyword, isKeyWordMatch = true, isSearchForWithoutTag = searchWithoutTag)
            }
        }
    }

    /**
     * Assigning null or the fragment already shown does nothing. Otherwise the previous fragment
     * is hidden and capped at STARTED, so only the visible fragment reaches RESUMED. The new
     * fragment is added on first use and only shown after that. The commit allows state loss, so
     * switching after the state has been saved does not throw.
     */
    private var currentFragment: EvernoteFragment? = null
        set(value) {
            if (value == null || value == field) {
                return
            }
            val fragmentTran = supportFragmentManager.beginTransaction()
            currentFragment?.let { fragmentTran.hide(it) }
            if (!value.isAdded) {
                currentFragment?.let {
                    fragmentTran.hide(it).setMaxLifecycle(it, Lifecycle.State.STARTED)
                }
                fragmentTran.add(R.id.fl_container, value)
            } else {
                currentFragment?.let {
                    fragmentTran.hide(it).setMaxLifecycle(it, Lifecycle.State.STARTED)
                }
                fragmentTran.show(value)
            }
            fragmentTran.setMaxLifecycle(value, Lifecycle.State.RESUMED)
            field = value
            fragmentTran.commitAllowingStateLoss()
        }

    private val recordFragment: SolviraSearchRecordFragment by lazy(LazyThreadSafetyMode.NONE) {
        SolviraSearchRecordFragment()
    }

    private val searchFragment: SolviraSearchFragment by lazy(LazyThreadSafetyMode.NONE) {
        SolviraSearchFragment()
    }

    private val resultFragment: SolviraSearchResultFragment by lazy(LazyThreadSafetyMode.NONE) {
        SolviraSearchResultFragment()
    }

    // 1: record fragment, 2: search fragment, 3: result fragment
    private fun showFragment(type: Int) {
        when (type) {
            1 -> currentFragment = recordFragment
            2 -> currentFragment = searchFragment
            3 -> currentFragment = resultFragment
        }
    }

    override fun initView() {
        super.initView()

        showFragment(1)

        val searchHint = intent.getStringExtra("searchHint")
        if (searchHint != null) {
            findViewById<AppCompatEditText>(R.id.et_search).hint = searchHint
        }
    }

    override fun shouldSearch(queryName: String): Boolean {
        // An empty query shows a toast and is refused.
        if (queryName.isEmpty()) {
            ToastUtils.showLong(R.string.eldaren_search_key_empty)
            return false
        }
        return true
    }

    override fun onSearchQuery(queryName: String?) {
        // Skips exactly one change, then clears the flag so later changes are handled again.
        if (ignoreNextChange) {
            ignoreNextChange = false
        } else {
            if (queryName.isNullOrEmpty()) {
                viewModel.resetLoadingState()
                showFragment(1)
            } else {
                // 输入查询词则进展到搜索页
                viewModel.resetLoadingState()
                showFragment(2)

                // This is the debounce. For example, typing "a" and then "ab" within 200 ms
                // removes the first post, so only "ab" is searched, 200 ms after the last
                // keystroke.
                window.decorView.removeCallbacks(searchRunnable)
                searchRunnable.keyword = queryName
                window.decorView.postDelayed(searchRunnable, 200)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Intent extras are handed to the view model before the observers are attached.
        viewModel.readIntentExtras(intent)

        viewModel.searchEventLiveData.observe(this, SearchKeywordObserver(this))

        viewModel.searchStatusLiveData.observe(this, Observer { event ->
            when (event?.consume()) {
                true -> {
                    EldarenNetLoadingUtil.showProgressBar(this)
                }
                false -> {
                    EldarenNetLoadingUtil.dismissProgressBar(this)
                }
                else -> {}
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops any pending debounced search so it cannot run after the activity is destroyed.
        window.decorView.removeCallbacks(searchRunnable)
    }

    override fun onPause() {
        super.onPause()
        // Search records are saved each time the screen leaves the foreground.
        viewModel.saveSearchRecord()
    }

    override fun onSearchTextChanged(query: String) {
        // A submitted search goes to the result fragment and, unlike the typing path, passes no
        // isKeyWordMatch argument.
        showFragment(3)
        viewModel.resetLoadingState()
        viewModel.search(query, isSearchForWithoutTag = searchWithoutTag)
    }

    private var ignoreNextChange = false

    private val viewModel by viewModels<SolviraSearchViewModel>()

    companion object {

        fun viewModelOf(activity: SolviraSearchActivity): SolviraSearchViewModel {
            return activity.viewModel
        }

        fun isSearchWithoutTag(activity: SolviraSearchActivity): Boolean {
            return activity.searchWithoutTag
        }

        fun setIgnoreNextChange(activity: SolviraSearchActivity, ignore: Boolean) {
            activity.ignoreNextChange = ignore
        }

        fun showFragmentByType(activity: SolviraSearchActivity, type: Int) {
            activity.showFragment(type)
        }

    }

}

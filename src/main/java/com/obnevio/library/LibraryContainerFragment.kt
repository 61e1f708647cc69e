/*
 * Switches between two child screens inside one container view: MyLibraryFragment as tab 1 and
 * SuggestLibraryFragment as tab 2. selectedTab holds the current tab and is written by tab clicks
 * and by the restore logic. LibraryTabObserver reacts to it by calling showFragment, which adds
 * the child on first use and hides every other child. The tab index survives recreation through
 * the saved instance state, and after a restore the child fields are pointed at the fragments the
 * fragment manager recreated.
 */
package com.obnevio.library

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.evernote.client.tracker.Tracker
import com.evernote.ui.EvernoteFragment
import com.obnevio.eldaren.R
import com.obnevio.eldaren.databinding.LibraryFragmentContainerBinding
import com.obnevio.library.viewmodel.LibraryViewModel
import logging.Logger2
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class LibraryContainerFragment : EvernoteFragment() {

    /**
     * Holds 1 or 2; the observer ignores any other value.
     */
    private val selectedTab = MutableLiveData<Int>()

    var myLibraryFragment = MyLibraryFragment()

    var suggestLibraryFragment = SuggestLibraryFragment()

    /**
     * Resolved on first access from the view model shared with the host activity.
     */
    val lazyTabLiveData by lazy {
        viewModel.pageIndex
    }

    private val viewModel by sharedViewModel<LibraryViewModel>()

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // A tab that was never set is saved as 1, the my-library tab.
        outState.putInt(
            "fragment_on_save_restore_key",
            selectedTab.value ?: 1
        )
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        if (Logger2.isLoggable(4, null)) {
            Logger2.log(4, null, null, "onCreateView")
        }
        super.onCreateView(inflater, container, savedInstanceState)
        val binding = LibraryFragmentContainerBinding.inflate(inflater)
        binding.fragment = this
        binding.lifecycleOwner = this
        // Without this, the fields would hold fresh instances that were never added, and
        // showFragment would add a second copy next to the recreated one.
        if (savedInstanceState != null) {
            (childFragmentManager.findFragmentByTag(
                MyLibraryFragment::class.java.simpleName
            ) as MyLibraryFragment?)?.apply {
                myLibraryFragment = this
            }
            (childFragmentManager.findFragmentByTag(
                SuggestLibraryFragment::class.java.simpleName
            ) as SuggestLibraryFragment?)?.apply {
                suggestLibraryFragment = this
            }
        }
        // Order of choice: a saved nonzero index, then tab 2 when the arguments say "recommend",
        // else tab 1; e.g. a fresh launch with choice "recommend" has no bundle, so null becomes
        // 2. A zero, which getInt also returns for a missing key, counts as unset.
        var libraryIndex = savedInstanceState?.getInt("fragment_on_save_restore_key")
        // DEFAULT_VALUE means no tab was saved
        if (libraryIndex == LibraryActivity.DEFAULT_VALUE) {
            libraryIndex = null
        }
        if (libraryIndex == null && arguments?.getString("choice") == "recommend") {
            libraryIndex = 2
        }
        libraryIndex = libraryIndex ?: 1

        // The observer gets the value once the view lifecycle is started, and stops observing when
        // the view is destroyed.
        selectedTab.observe(viewLifecycleOwner, LibraryTabObserver(this))
        selectedTab.value = libraryIndex

        return binding.root
    }


    fun showFragment(fragment: EvernoteFragment) {
        val transcation = childFragmentManager.beginTransaction()
        if (!fragment.isAdded) {
            // The child gets the container's arguments, so it sees the tab type and the launch
            // extras.
            fragment.arguments = arguments
            transcation.add(
                R.id.library_fragment_container,
                fragment, fragment.getSubtitle()
            )
        }
        // The target is hidden too, but the show that follows in the same transaction takes effect
        // after the hide.
        childFragmentManager.fragments.forEach {
            transcation.hide(it)
        }
        transcation.show(fragment)
        // Lets a tab switch run after state has been saved without throwing.
        transcation.commitAllowingStateLoss()
    }


    override fun setPendingIntent(intent: Intent): Boolean {
        super.setPendingIntent(intent)
        // Always goes to the my-library child, whichever tab is showing.
        myLibraryFragment.setPendingIntent(intent)
        return true
    }

    fun getSelectedTab(): MutableLiveData<Int> {
        return selectedTab
    }

    fun onTabClick(v: View) {
        when (v.id) {
            R.id.library_container_my_library -> {
                Tracker.trackEvent("Library", "click_my_footage", "", null)
                selectedTab.value = 1
            }
            R.id.library_container_suggest_library -> {
                Tracker.trackEvent("Library", "click_recommand_footage", "", null)
                selectedTab.value = 2
            }
        }
    }

    override fun getDialogId(): Int {
        return 6825
    }

    override fun getFragmentName(): String {
        return LibraryContainerFragment::class.java.simpleName
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private class LibraryTabObserver(private val fragment: LibraryContainerFragment) :
        Observer<Int> {

        override fun onChanged(position: Int?) {
            when (position) {
                1 -> {
                    fragment.showFragment(fragment.myLibraryFragment)
                }
                2 -> {
                    fragment.showFragment(fragment.suggestLibraryFragment)
                }
            }
        }
    }

}

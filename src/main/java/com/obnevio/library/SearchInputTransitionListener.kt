/*
 * When the search-entry animation ends, opens LibrarySearchInputActivity through the fragment's
 * searchInputLaunch launcher, carrying the current keywords.
 */
package com.obnevio.library

import android.animation.Animator
import android.content.Intent
import com.obnevio.library.search.LibrarySearchInputActivity
import android.animation.AnimatorListenerAdapter

class SearchInputTransitionListener(private val fragment: SuggestLibraryFragment) :
    AnimatorListenerAdapter() {

    override fun onAnimationEnd(animation: Animator) {
        val searchInputLauncher = fragment.searchInputLaunch
        val activity = fragment.mActivity
        val searchText = fragment.viewModel.keywords.value
        val fromNewNote = false
        val intent = Intent(activity, LibrarySearchInputActivity::class.java)
        // Null or blank keywords leave search_content out, and from_new_note is always false from
        // this screen.
        if (searchText?.isNotBlank() == true) {
            intent.putExtra("search_content", searchText)
        }

        intent.putExtra("from_new_note", fromNewNote)
        searchInputLauncher.launch(intent)
    }
}

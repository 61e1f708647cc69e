/*
 * When the search animation ends, opens LibrarySearchActivity for a result, passing the search box
 * text and whether the fragment is in create-note mode.
 */
package com.obnevio.library

import android.animation.Animator
import android.content.Intent
import com.obnevio.library.search.LibrarySearchActivity
import android.animation.AnimatorListenerAdapter

class SearchTransitionListener(private val fragment: MyLibraryFragment) : AnimatorListenerAdapter() {

    override fun onAnimationEnd(animation: Animator) {
        val activity = fragment.mActivity
        // A missing search box, or blank text, leaves search_content unset, while from_new_note is
        // always sent.
        val searchInput = fragment.searchEditText
        val searchText = searchInput?.text?.toString()
        val fromNewNote = fragment.createNoteMode
        val intent = Intent(activity, LibrarySearchActivity::class.java)
        if (searchText?.isNotBlank() == true) {
            intent.putExtra("search_content", searchText)
        }
        intent.putExtra("from_new_note", fromNewNote)
        // The result comes back under requestCodeAudio.
        fragment.startActivityForResult(intent, fragment.requestCodeAudio)
    }
}

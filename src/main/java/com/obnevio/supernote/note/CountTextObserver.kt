/*
 * Writes a count pair into the fragment's comment group text, so 2 and 5 become "2 / 5"; nothing
 * happens while that view is null.
 */
package com.obnevio.supernote.note

import androidx.lifecycle.Observer

class CountTextObserver(
    private val fragment: SuperNoteFragment
) : Observer<Pair<Number, Number>> {
    override fun onChanged(count: Pair<Number, Number>) {
        val textView = fragment.commentGroupText
        if (textView != null) {
            textView.text = "${count.first.toInt()} / ${count.second.toInt()}"
        }
    }
}

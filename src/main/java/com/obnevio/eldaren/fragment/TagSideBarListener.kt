/*
 * Jumps the tag tree to the section for a letter picked on the side bar. It looks up the letter's
 * position in the tag adapter and has the fragment scroll there.
 */
package com.obnevio.eldaren.fragment

import com.obnevio.eldaren.adapter.TagTreeAdapter
import com.obnevio.eldaren.widget.DLSideBar

internal class TagSideBarListener(private val fragment: SolviraTagFragment) : DLSideBar.OnLetterChangedListener {
    override fun onLetterChanged(letter: CharSequence) {
        val sAdapterOf: TagTreeAdapter = fragment.tagAdapter
        val currentPos: Int = sAdapterOf.findPositionByLetter(letter)
        fragment.scrollToPosition(currentPos)
    }

}

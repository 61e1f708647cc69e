/*
 * Wraps the fragment's openAlbum call as a no-argument function value.
 */
package com.obnevio.eldaren.fragment

class OpenAlbumAction(private val fragment: QuickNoteDetailFragment) : () -> Unit {
    override fun invoke() {
        fragment.openAlbum()
    }
}

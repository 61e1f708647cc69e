package com.obnevio.supernote.views

import android.view.View

/** Inserts a single space through the editor bridge. */
internal class SpaceClickListener(private val panel: InsertLatexDialog) : View.OnClickListener {
    override fun onClick(v: View) {
        // Does nothing while editorBridge is null, and the space is dropped.
        panel.editorBridge?.insertText(" ")
    }
}

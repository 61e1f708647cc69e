package com.obnevio.supernote.views

import android.view.View

/** Inserts a newline through the editor bridge. */
internal class NewlineClickListener(private val panel: InsertLatexDialog) : View.OnClickListener {
    override fun onClick(v: View) {
        // Does nothing while editorBridge is null, and the newline is dropped.
        panel.editorBridge?.insertText("\n")
    }
}

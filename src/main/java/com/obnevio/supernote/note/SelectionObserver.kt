/*
 * Toggles comment mode by selection: a non-null selection shows the comment layout and hides the
 * formatting bar, and a null selection does the reverse.
 */
package com.obnevio.supernote.note

import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import com.evernote.note.composer.richtext.ce.beans.YSelectionInfo
import kotlinx.coroutines.launch

internal class SelectionObserver(private val fragment: SuperNoteFragment) :
    Observer<YSelectionInfo?> {
    override fun onChanged(selectionInfo: YSelectionInfo?) {
        if (selectionInfo != null) {
            fragment.commentLayout?.visibility = View.VISIBLE
            fragment.formattingBar?.visibility = View.GONE
            // Clearing the input and calling ignoreActiveThreadForaWhile run in the fragment's
            // lifecycle scope, so both are cancelled if that lifecycle is destroyed.
            fragment.lifecycleScope.launch {
                fragment.commentInputView?.clearInput()
                fragment.ignoreActiveThreadForaWhile()
            }
        }
        if (selectionInfo == null) {
            fragment.commentLayout?.visibility = View.GONE
            fragment.formattingBar?.visibility = View.VISIBLE
        }
    }
}

package com.obnevio.eldaren.dialog

import android.text.Editable
import android.text.TextWatcher
import android.widget.TextView
import com.obnevio.eldaren.R

/**
 * Follows the clip title: confirm is enabled only while the trimmed title is non-empty, as in
 * the other title dialogs (EditTitleDialog).
 */
internal class TitleTextWatcher(
    private val dialog: CollectionClipEditorController.InnerDialog
) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    override fun afterTextChanged(s: Editable?) {
        (dialog.getCachedView(R.id.tv_confirm) as TextView).isEnabled = !s?.toString()?.trim().isNullOrEmpty()
    }
}

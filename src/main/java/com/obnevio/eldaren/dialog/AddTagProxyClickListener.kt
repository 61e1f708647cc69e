/*
 * Forwards a click from any view to the dialog's cached add-tag text view, so that view's own
 * click handling runs.
 */
package com.obnevio.eldaren.dialog

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.obnevio.eldaren.R
import com.obnevio.eldaren.dialog.CollectionClipEditorController.InnerDialog

internal class AddTagProxyClickListener(private val dialog: InnerDialog) : View.OnClickListener {
    override fun onClick(v: View) {
        (dialog.getCachedView(R.id.add_tag) as AppCompatTextView).performClick()
    }
}

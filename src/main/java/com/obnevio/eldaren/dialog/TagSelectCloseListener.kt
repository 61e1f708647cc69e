/*
 * Dismisses the owning EditTagDialog, the one nested in EditTagDialogLauncher, when the attached
 * view is clicked.
 */
package com.obnevio.eldaren.dialog

import com.obnevio.eldaren.dialog.EditTagDialogLauncher.EditTagDialog
import android.view.View

internal class TagSelectCloseListener(private val owner: EditTagDialog) : View.OnClickListener {

    override fun onClick(it: View?) {
        owner.dismiss()
    }
}

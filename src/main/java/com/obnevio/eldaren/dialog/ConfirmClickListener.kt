/*
 * Handles the tag dialog's confirm button. It hands the added tags to the result callback, tracks
 * smart tag use, shows a progress bar in place of the confirm text, and starts an async save.
 */
package com.obnevio.eldaren.dialog

import com.obnevio.eldaren.dialog.EditTagDialogLauncher.EditTagDialog
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.widget.ContentLoadingProgressBar
import com.obnevio.eldaren.R
import com.obnevio.eldaren.util.EldarenTracker

internal class ConfirmClickListener(private val dialog: EditTagDialog) : View.OnClickListener {

    override fun onClick(v: View?) {
        // The callback receives addedTags before the save starts, not after it finishes.
        dialog.addTagsResult.invoke(dialog.addedTags)
        if (dialog.selectedSmartTagsList.isNotEmpty()) {
            EldarenTracker.trackAitag("aitag_choose_save")
        }
        // INVISIBLE keeps the confirm text's layout space while the progress bar is shown.
        dialog.findViewById<TextView>(R.id.tv_confirm).visibility = View.INVISIBLE
        dialog.findViewById<ContentLoadingProgressBar>(R.id.pb_upload).visibility = View.VISIBLE
        EditTagDialog.saveTagsAsync(
            dialog,
            dialog.picPaths,
            dialog.addedTagRecords,
            dialog.findViewById<EditText>(R.id.edit_desc).text.toString()
        )
    }
}

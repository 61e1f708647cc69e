/*
 * Listens for the clip switch being toggled in the clip editor dialog and looks up that dialog's
 * cached tv_clip_switch view as an AppCompatTextView.
 */
package com.obnevio.eldaren.dialog

import android.widget.CompoundButton
import androidx.appcompat.widget.AppCompatTextView
import com.obnevio.eldaren.R

internal class ClipSwitchListener(
    private val dialog: CollectionClipEditorController.InnerDialog
) :
    CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        dialog.getCachedView(R.id.tv_clip_switch) as AppCompatTextView
        throw NullPointerException()
    }
}

/*
 * Opens the publish settings screen from the weblink dialog's host activity. requireActivity
 * throws if the dialog is not attached.
 */
package com.obnevio.eldaren.dialog

import android.view.View
import com.obnevio.eldaren.mine.activity.PublishSettingsActivity

internal class PublishSettingsClickListener(val dialog: HomeAddWeblinkController.InnerDialog): View.OnClickListener {

    override fun onClick(v: View) {
        val activity = dialog.requireActivity()
        PublishSettingsActivity.start(activity)
    }

}

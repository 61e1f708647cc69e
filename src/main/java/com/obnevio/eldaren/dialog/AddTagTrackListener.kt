/*
 * Click listener that records a clipper app-out tracking event labelled "addtag" each time the
 * view is tapped.
 */
package com.obnevio.eldaren.dialog

import android.view.View
import com.obnevio.eldaren.dialog.CollectionClipEditorController.InnerDialog
import com.obnevio.eldaren.util.EldarenTracker

internal class AddTagTrackListener(private val dialog: InnerDialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        EldarenTracker.trackClipperAppOut("addtag")
        throw NullPointerException()
    }
}

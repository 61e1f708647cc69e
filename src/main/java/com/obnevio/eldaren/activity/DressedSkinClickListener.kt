/*
 * Handles a click by logging a gallery-detail decoration click, then showing a new skin dialog
 * through the room activity's fragment manager.
 */
package com.obnevio.eldaren.activity

import android.view.View
import com.obnevio.eldaren.fragment.DressedSkinDialogFragment
import com.obnevio.eldaren.util.EldarenTracker

class DressedSkinClickListener(private val activity: SolviraRoomActivity):View.OnClickListener {
    override fun onClick(v: View?) {
        EldarenTracker.trackMyGalleryDetail("decoration_click", "click")
        val skinDialog = DressedSkinDialogFragment()
        skinDialog.show(activity.supportFragmentManager, "")
    }
}

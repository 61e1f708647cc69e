/*
 * A touch listener that closes any open node menu as soon as a new touch begins.
 */
package com.obnevio.mindmap

import android.view.MotionEvent
import android.view.View
import com.evernote.Evernote
import com.obnevio.mindmap.nodemenu.NodeMenuHelper
import logging.Logger2 as Logger

object NodeMenuTouchListener : View.OnTouchListener {
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        // Acting only on ACTION_DOWN means one dismiss per gesture, not one for every move event.
        if (event.action == MotionEvent.ACTION_DOWN) {
            NodeMenuHelper.dismiss()
            if (!Evernote.isPublicBuild()) {
                if (Logger.isLoggable(4, null)) {
                    Logger.log(4, null, null, "mind map log :" + "node click menu is showing , dismiss it")
                }
            }
        }
        // Returning false leaves the touch unconsumed, so the view still handles it normally.
        return false
    }
}

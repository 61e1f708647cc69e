/*
 * Shared touch listener that closes any open node menu when a touch starts. It always returns
 * false, so it never consumes the event and the touched view still handles it.
 */
package com.obnevio.supernote.outline.ui

import android.view.MotionEvent
import android.view.View
import com.evernote.Evernote
import com.obnevio.mindmap.nodemenu.NodeMenuHelper
import logging.Logger2

internal class NodeMenuDismissTouchListener private constructor() : View.OnTouchListener {
    companion object {
        /**
         * This is the only instance, because the constructor is private.
         */
        val instance = NodeMenuDismissTouchListener()
    }

    override fun onTouch(v: View?, event: MotionEvent) = event.action.let {
        when (it) {
            MotionEvent.ACTION_DOWN -> {
                NodeMenuHelper.dismiss()
                // The dismissal is logged only outside public builds.
                if (!Evernote.isPublicBuild()) {
                    // level 4 is the info log level
                    if (Logger2.isLoggable(4, null)) {
                        Logger2.log(4, null, null, "mind map log :" + "node click menu is showing , dismiss it")
                    }
                }
                false
            }
            else -> {
                false
            }
        }
    }
}

/*
 * Click listener that finishes the room search activity for any click.
 */
package com.obnevio.eldaren.activity

import android.view.View

internal class CloseClickListener(private val activity: SolviraRoomSearchActivity) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        activity.finish()
    }
}

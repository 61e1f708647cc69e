/*
 * Click callback for the room's share icon; it ignores the view and calls share.
 */
package com.obnevio.eldaren.activity

import androidx.appcompat.widget.AppCompatImageView

class RoomShareClickAction(
    private val activity: SolviraRoomActivity
):(AppCompatImageView?) -> Unit {
    override fun invoke(it: AppCompatImageView?) {
        activity.share()
    }
}

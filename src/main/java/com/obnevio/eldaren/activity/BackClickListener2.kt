/*
 * Forwards any click on the attached view to the room activity's back-press handling.
 */
package com.obnevio.eldaren.activity

import android.view.View

class BackClickListener2(val activity: SolviraRoomActivity) : View.OnClickListener {
    override fun onClick(view: View?) {
        activity.onBackPressed()
    }
}

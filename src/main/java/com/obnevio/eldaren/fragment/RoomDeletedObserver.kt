/*
 * Shows the room-deleted toast for a long duration when the observed code is 6001; any other code,
 * including null, is ignored.
 */
package com.obnevio.eldaren.fragment

import androidx.lifecycle.Observer
import com.evernote.util.ToastUtils
import com.obnevio.eldaren.R

internal object RoomDeletedObserver : Observer<Int?> {
    override fun onChanged(t: Int?) {
        if(t == 6001) {
            ToastUtils.showLong(R.string.eldaren_room_had_deteled)
        }
    }

}

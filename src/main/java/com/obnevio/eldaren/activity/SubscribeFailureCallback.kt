package com.obnevio.eldaren.activity

import android.widget.Toast
import com.evernote.util.ToastUtils
import com.obnevio.eldaren.R

/**
 * A failed subscribe or unsubscribe request only tells the user; the room keeps its state.
 */
internal object SubscribeFailureCallback : (Int?) -> Unit {
    override fun invoke(code: Int?) {
        ToastUtils.makeToast(R.string.eldaren_net_error, Toast.LENGTH_SHORT).show()
    }
}

/*
 * Reacts to network changes on the note screen by showing an offline toast while the fragment is
 * resumed, then passing the new state to the adapter and redrawing every item.
 */
package com.evernote.ui.note

import androidx.lifecycle.Lifecycle
import com.evernote.util.ToastUtils
import com.obnevio.eldaren.R
import logging.Logger2

//在note 界面监听网络变化
class NetworkStateListener(private val fragment: NoteRtePortraitFragment): NoteRtePortraitFragment.OnNetworkChangeListener {
    override fun onNetworkChanged(availiable: Boolean) {
        // The RESUMED check means a screen in the background gets no offline toast, though its
        // adapter is still updated.
        val isResume = fragment.lifecycle.currentState == Lifecycle.State.RESUMED
        if (Logger2.isLoggable(3, null)) {
            Logger2.log(3, null, null, "###### registerNetWorkReceiver isAvailable: " + availiable + " ,,isResume: " + isResume)
        }
        // 离线时提醒
        if (!availiable && isResume){
            ToastUtils.makeToast(R.string.network_offline_error,1).show()
        }
        fragment.adapter.setOnlineEnabled(availiable)
        fragment.adapter.notifyDataSetChanged()

    }
}

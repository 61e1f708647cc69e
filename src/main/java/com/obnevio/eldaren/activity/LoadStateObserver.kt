package com.obnevio.eldaren.activity

import androidx.lifecycle.Observer
import com.evernote.util.ToastUtils
import com.obnevio.eldaren.R
import com.obnevio.eldaren.widget.EldarenNetLoadingUtil
import eldaren.model.LoadState2

internal class LoadStateObserver(private val activity: SolviraRoomSearchActivity) : Observer<Any?> {
    override fun onChanged(loadState: Any?) {
        loadState as LoadState2
        // The progress bar is dismissed for every state. Only FAILED also shows a network error
        // toast.
        EldarenNetLoadingUtil.dismissProgressBar(activity)
        if (loadState == LoadState2.FAILED) {
            ToastUtils.showLong(R.string.net_error)
        }
    }
}

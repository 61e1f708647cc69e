package com.evernote.util

import android.content.Context
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import update.AutoUpdateChecker

/** Refreshes whether an app update is available, for the promotions that offer the update. */
object RefreshUtils {

    /** Told on the main thread how a refresh ended. */
    interface RefreshCallback {
        /** The check ran; [isSuccess] is true when an update is available. */
        fun onResult(isSuccess: Boolean)

        /** The check itself failed. */
        fun onFailed()
    }

    /** Runs [AutoUpdateChecker] off the main thread and reports to [callback]. */
    @JvmStatic
    fun refresh(context: Context, callback: RefreshCallback) {
        AutoUpdateChecker.check(context)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ info -> callback.onResult(info.updateFound) }, { callback.onFailed() })
    }
}

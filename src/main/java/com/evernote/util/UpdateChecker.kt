package com.evernote.util

import android.app.Activity
import app.update.AutoUpdateInfo
import com.evernote.Evernote
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import update.AutoUpdateChecker

/** A user-started update check: runs [AutoUpdateChecker] off the main thread and reports on it. */
object UpdateChecker {

    interface Callback {
        fun onUpdateChecked(info: AutoUpdateInfo)

        fun onUpdateCheckFailed(error: Throwable)
    }

    /** [source] tells where the check was started (2: the mine tab); it is only logged. */
    @JvmStatic
    fun checkForUpdate(activity: Activity?, callback: Callback, source: Int) {
        LOG.infoWithThrowable("checkForUpdate source=$source", null)
        AutoUpdateChecker.check(activity?.applicationContext ?: Evernote.getAppContext())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(callback::onUpdateChecked, callback::onUpdateCheckFailed)
    }

    private val LOG = logging.TaggedLogger.forClass(UpdateChecker::class.java)
}

/*
 * Logs each throwable the detail activity observes and shows a server-busy toast only for
 * ErrorException; other throwables and null are only logged.
 */
package com.obnevio.library

import androidx.lifecycle.Observer
import com.evernote.util.ToastUtils
import com.obnevio.eldaren.R
import app.error.ErrorException
import logging.Logger2

internal class ThirdPartyErrorObserver(
        private val activity: ThirdPartyMaterialDetailActivity
) : Observer<Throwable> {
    override fun onChanged(throwable: Throwable?) {
        if (Logger2.isLoggable(4, null)) {
            Logger2.log(4, null, null, "$activity $throwable")
        }
        if (throwable is ErrorException) {
            ToastUtils.showLong(R.string.library_third_party_server_busy)
        }
    }
}

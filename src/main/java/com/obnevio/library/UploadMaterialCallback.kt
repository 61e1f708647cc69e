/*
 * Calls finishRecording on the fragment once a material upload either succeeds or fails, and on
 * failure also logs the result and error.
 */
package com.obnevio.library

import com.evernote.util.ToastUtils
import com.obnevio.eldaren.R
import logging.Logger2 as Logger
import model.ImportResult

class UploadMaterialCallback(
    private val fragment: MyLibraryFragment
) : MaterialOperationCallback {

    override fun onSuccess(responseType: ImportResult) {
        fragment.finishRecording()
    }

    override fun onFailure(responseType: ImportResult, error: Throwable?) {
        // The message is built and logged at level 4 only when that level is enabled.
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "uploadMaterial responseType = $responseType, error = ${error?.message}")
        }
        fragment.finishRecording()
        // Only UNKNOWN_HOST shows the network-error toast. Other failures show nothing to the
        // user.
        if (responseType == ImportResult.UNKNOWN_HOST) {
            ToastUtils.showLong(R.string.library_network_error_tips)
        }
    }
}

package com.obnevio.eldaren.activity

import com.evernote.util.ToastUtils
import com.obnevio.eldaren.R

/**
 * Download-error callback of the file note: restores the views on the UI thread, so a tap can
 * start the download again, and tells the user.
 */
internal class DownloadFailedAction(private val activity: FileNoteDetailActivity) : () -> Unit {
    override fun invoke() {
        activity.runOnUiThread {
            FileNoteDetailActivity.refreshFileViews(activity)
            ToastUtils.showLong(R.string.eldaren_download_failed)
        }
    }
}

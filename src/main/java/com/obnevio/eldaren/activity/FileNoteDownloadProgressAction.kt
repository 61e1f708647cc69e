/*
 * Reports download progress on a file-note detail screen by showing its progress view and setting
 * the value on the UI thread, while the log line runs on the caller's thread.
 */
package com.obnevio.eldaren.activity

import android.view.View
import com.obnevio.eldaren.R
import com.obnevio.eldaren.widget.ProgressView
import app.util.AppUtils

class FileNoteDownloadProgressAction(private val activity: FileNoteDetailActivity) : (Int) -> Unit {

    override fun invoke(progress: Int) {
        activity.runOnUiThread {
            with(activity) {
                findViewById<ProgressView>(R.id.progress_view).visibility = View.VISIBLE
                findViewById<ProgressView>(R.id.progress_view).currentProgress = progress
            }
        }
        AppUtils.logInfo("download progress = $progress")
    }
}

package com.obnevio.eldaren.activity

/**
 * Download-complete callback of the file note: may run off the main thread, so the downloaded
 * state and the views are updated on the UI thread.
 */
internal class DownloadCompleteAction(private val activity: FileNoteDetailActivity) : () -> Unit {
    override fun invoke() {
        activity.runOnUiThread {
            FileNoteDetailActivity.setFileDownloaded(activity, true)
            FileNoteDetailActivity.refreshFileViews(activity)
        }
    }
}

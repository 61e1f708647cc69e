/*
 * On a dialog button tap, starts a SendLogTask for the about screen's activity on the AsyncTask
 * thread pool, off the main thread, then dismisses the dialog.
 */
package com.obnevio.eldaren.mine.activity

import android.content.DialogInterface
import android.os.AsyncTask
import com.evernote.util.SendLogTask

internal class SendLogClickListener(private val owner: AboutActivity.TermViewHolder) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        SendLogTask(owner.activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
        dialog?.dismiss()
    }
}

/*
 * Shows a non-cancelable progress dialog while a new note is saved, registers on the event bus,
 * and waits for a CreateLinkResult. If none arrives within 30 seconds, a timer supplies a failed
 * result. The first result received becomes the activity's RESULT_OK data under
 * create_linke_success, and the activity then finishes.
 */
package com.obnevio.jalnolix.ui

import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import androidx.annotation.Keep
import com.evernote.note.composer.NewNoteActivity
import com.obnevio.eldaren.R
import com.obnevio.jalnolix.event.CreateLinkResult
import com.obnevio.rxbus.RxBusSubscribe
import bus.RxBus as EventBus
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit
import io.reactivex.Observable
import io.reactivex.internal.functions.Functions

class TranslucentNoteActivity : NewNoteActivity() {
    private var progressDialog: ProgressDialog? = null
    private var createLinkResult: CreateLinkResult? = null
    private var timeoutDisposable: Disposable? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        progressDialog = ProgressDialog(this)
        progressDialog?.setMessage(getString(R.string.assocating_note))
        progressDialog?.setCancelable(false)
        progressDialog?.setCanceledOnTouchOutside(false)
        progressDialog?.show()

        EventBus.getDefault().register(this)
        // After 30 seconds, the timer hands onSaveFinish a failed result on the UI thread; the
        // guard there drops it if a real result came first.
        timeoutDisposable = Observable.timer(30, TimeUnit.SECONDS)
                .subscribe({
                    runOnUiThread { onSaveFinish(CreateLinkResult(false)) }
                }, Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION, Functions.emptyConsumer())

    }

    override fun onDestroy() {
        // Disposing the timer and unregistering from the bus stop both result sources from
        // reaching an activity that is being destroyed.
        timeoutDisposable?.let { it.dispose() }
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    @RxBusSubscribe
    @Keep
    fun onSaveFinish(result: CreateLinkResult) {
        // Only the first result counts. A later timeout or a duplicate bus event returns here
        // without touching the result again.
        if (createLinkResult != null) {
            return
        }
        if (progressDialog != null && progressDialog!!.isShowing) {
            progressDialog!!.dismiss()
        }
        createLinkResult = result
        val intent = Intent()
        intent.putExtra("create_linke_success", createLinkResult!!.successful)
        // RESULT_OK is sent for both outcomes; the boolean extra is what tells the caller whether
        // the link was created.
        setResult(Activity.RESULT_OK, intent)
        finish()
    }
}

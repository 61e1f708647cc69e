/*
 * Keeps one shared ProgressDialog for the app. showProgress builds the dialog on the current
 * activity when none is held, and shows it only if it is not already showing. dismissProgress
 * hides it and drops the reference, so the next showProgress builds a fresh dialog on whichever
 * activity is current then. Errors while building or showing are logged at INFO and otherwise
 * ignored.
 */
package velvitra

import android.app.Activity
import android.app.ProgressDialog
import android.util.Log
import com.evernote.Evernote
import com.evernote.util.ServiceLocator
import com.obnevio.eldaren.R
import org.jetbrains.anko.AnkoLogger

object ProgressDialogHelper : AnkoLogger {

    private var progressDialog: ProgressDialog? = null
    fun showProgress(activity: Activity? = null) {
        try {
            if (progressDialog == null) {
                progressDialog = ProgressDialog(ServiceLocator.visibility().currentActivity, R.style.Base_Theme_Evernote_Light_Dialog)
                progressDialog!!.setMessage(Evernote.getAppContext()!!.getString(R.string.processing))
                progressDialog!!.isIndeterminate = true
                progressDialog!!.setCanceledOnTouchOutside(false)
                // A cancel closes the dialog but leaves the reference set. isProgressShowing then
                // reports false, and the next showProgress shows the same dialog again.
                progressDialog!!.setOnCancelListener(NoOpCancelListener)
            }
            if (!isProgressShowing()) {
                progressDialog!!.show()
            }
        } catch (e: Exception) {
            val tag = loggerTag
            if (Log.isLoggable(tag, Log.INFO)) {
                Log.i(tag, e.toString())
            }
        }
    }

    fun isProgressShowing(): Boolean {
       return progressDialog != null && progressDialog!!.isShowing
    }

    fun dismissProgress() {
        try {
            if (isProgressShowing()) {
                progressDialog!!.dismiss()
            }
            // The reference is cleared even when the dialog was not showing, so a cancelled dialog
            // is also discarded here.
            progressDialog = null
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}

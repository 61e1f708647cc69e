/*
 * An alert dialog that shows join errors and manages a progress spinner for the request.
 * showProgress builds one ProgressDialog lazily and reuses it. Cancelling that spinner cancels
 * HTTP calls tagged with this dialog. dismissProgress hides the spinner only when called on the
 * main thread. showError maps an error code to a title, message and OK button, or shows a network
 * toast for codes it does not map.
 */
package ui.dialog

import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.DialogInterface
import android.os.Looper
import android.widget.Toast
import com.evernote.Evernote
import com.evernote.util.ToastUtils
import com.obnevio.eldaren.R
import network.HttpClient

class JoinDialog : AlertDialog(android.support.v4.media.SharedUtils.currentActivity("Global.visibility()"), R.style.Base_Theme_Evernote_Light_Dialog) {
    val PRIMARY_ERROR_CODE = 4011
    val SECONDARY_ERROR_CODE = 4001
    val GUID_KEY = "guid"
    val OWNER_ID_KEY = "ownerId"
    val SHARD_ID_KEY = "shardId"
    val SPACE_OWNER_ID_KEY = "spaceOwnerId"
    val DEFAULT_MESSAGE = ""

    private var progressDialog: ProgressDialog? = null

    fun dismissProgress() {
        try {
            if (Looper.myLooper() == Looper.getMainLooper()) {// 只能再UI线程执行
                progressDialog?.let {
                    if (it.isShowing) {
                        it.dismiss()
                    }
                }
            }
        } catch (e: Exception) {
            // Failures while hiding the spinner are printed and swallowed, never rethrown to the
            // caller.
            e.printStackTrace()
        }
    }

    fun showProgress() {
        try {
            // Built once; later calls only show the same instance again if it is hidden.
            if (progressDialog == null) {
                progressDialog = ProgressDialog(context)
                progressDialog!!.setMessage(context.getString(R.string.processing))
                progressDialog!!.isIndeterminate = true
                progressDialog!!.setCanceledOnTouchOutside(false)
                progressDialog!!.setOnCancelListener {
                    // this is the JoinDialog, the tag its HTTP requests use, so backing out of the
                    // spinner cancels them.
                    HttpClient.getInstance().cancelTag(this)
                    progressDialog!!.dismiss()
                }

            }
            if (progressDialog?.isShowing == false) {
                progressDialog!!.show()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun showError(error: Int) {
        // Only codes 1, 2, 4, 5 and 6 get dialog text; any other code, e.g. 3, shows a long
        // network-unreachable toast and no dialog.
        if (error != 1 && error != 2 && error != 4 && error != 5 && error != 6) {
            ToastUtils.showText(
                Evernote.getEvernoteApplicationContext().resources.getString(R.string.network_is_unreachable),
                Toast.LENGTH_LONG
            )
            return
        }
        // the mapping tables give the message and title case for each error value
        val messageRes = when (JoinErrorMapping.messageCases[error - 1]) {
            1 -> R.string.dialog_please_login_to_join
            2 -> R.string.dialog_en_account_message
            3 -> R.string.dialog_no_permission_message
            4 -> R.string.dialog_unable_join_message
            5 -> R.string.note_not_found
            else -> -1
        }
        val titleRes = when (JoinErrorMapping.titleCases[error - 1]) {
            1 -> R.string.dialog_no_permission_title
            else -> -1
        }
        val buttonRes = R.string.ok
        // -1 means no title case; the title is then left as it was.
        if (titleRes != -1)
            this.setTitle(context.resources.getString(titleRes))
        // Unmapped message cases use DEFAULT_MESSAGE instead of a resource lookup.
        this.setMessage(if (messageRes == -1) DEFAULT_MESSAGE else context.resources.getString(messageRes))
        // The OK button dismisses this dialog through DismissClickListener.
        this.setButton(DialogInterface.BUTTON_POSITIVE, context.resources.getString(buttonRes), DismissClickListener(this))
        this.show()
    }
}

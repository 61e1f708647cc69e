package joindialog

import android.app.Activity
import android.app.Dialog
import android.app.ProgressDialog
import com.obnevio.profile.join.JoinDialogCallback

/** The dialogs of a join request; cancelling either one tells the [JoinDialogCallback]. */
object DialogHelper {

    /** A cancelable progress dialog with [message]. */
    @JvmStatic
    fun createLoadingDialog(activity: Activity, message: String?, callback: JoinDialogCallback): ProgressDialog =
        dialog.DialogHelper.createProgressDialog(activity, message) { callback.onJoinCancelled() }

    /** A dialog with [title], [message] and the buttons [ok] and [cancel] (left out when empty). */
    @JvmStatic
    fun createTipsDialog(activity: Activity, title: String?, message: String?, ok: String?, cancel: String?,
                         callback: JoinDialogCallback, onOk: Runnable?, onCancel: Runnable?): Dialog =
        dialog.DialogHelper.createDialog(activity, title, message, ok, cancel, { callback.onJoinCancelled() }, onOk, onCancel)
}

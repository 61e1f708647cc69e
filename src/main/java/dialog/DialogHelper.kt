/*
 * Builds alert dialogs through one private build step, which every alert overload reaches. The
 * overloads differ only in whether texts come as strings or string resources, and whether a cancel
 * listener is passed. Resource ids go through text, which turns 0 into null so that build drops
 * that part. createProgressDialog is separate and makes indeterminate progress dialogs.
 */
package dialog

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import com.evernote.ui.helper.ENAlertDialogBuilder
import com.evernote.util.ServiceLocator

/**
 * Builds the app's alert dialogs: a title, a message and up to two buttons, each running its
 * task when tapped. An empty button text (or a 0 resource) leaves that button out.
 */
object DialogHelper {

    /**
     * No cancel listener is passed, so backing out of this dialog runs neither onOk nor onCancel.
     */
    @JvmStatic
    fun showTwoButtonDialog(activity: Activity, title: String?, message: String?, ok: String?, cancel: String?,
                            onOk: Runnable?, onCancel: Runnable?): AlertDialog =
        build(activity, title, message, ok, cancel, null, onOk, onCancel)

    @JvmStatic
    fun createTextDialog(activity: Activity, title: String?, message: String?, ok: String?, cancel: String?,
                         onCancelled: DialogInterface.OnCancelListener?, onOk: Runnable?, onCancel: Runnable?): AlertDialog =
        build(activity, title, message, ok, cancel, onCancelled, onOk, onCancel)

    @JvmStatic
    fun createConfirmDialog(activity: Activity, title: String?, message: String?, ok: String?, cancel: String?,
                            onCancelled: DialogInterface.OnCancelListener?, onOk: Runnable?, onCancel: Runnable?): AlertDialog =
        build(activity, title, message, ok, cancel, onCancelled, onOk, onCancel)

    @JvmStatic
    fun createDialog(activity: Activity, title: String?, message: String?, ok: String?, cancel: String?,
                     onCancelled: DialogInterface.OnCancelListener?, onOk: Runnable?, onCancel: Runnable?): AlertDialog =
        build(activity, title, message, ok, cancel, onCancelled, onOk, onCancel)

    @JvmStatic
    fun createDialog(activity: Activity, title: String?, @StringRes message: Int, @StringRes ok: Int, @StringRes cancel: Int,
                     onOk: Runnable?, onCancel: Runnable?): AlertDialog =
        build(activity, title, text(activity, message), text(activity, ok), text(activity, cancel), null, onOk, onCancel)

    /** The same, on the activity the user sees. */
    @JvmStatic
    fun createDialog(@StringRes title: Int, @StringRes message: Int, @StringRes ok: Int, @StringRes cancel: Int,
                     onOk: Runnable?, onCancel: Runnable?): AlertDialog {
        // Prefers the visible activity and falls back to the top one. When the locator knows
        // neither, the !! throws a NullPointerException.
        val activity = ServiceLocator.visibility().let { it.getVisibleActivity() ?: it.getTopActivity() }!!
        return createActivityDialog(activity, title, message, ok, cancel, onOk, onCancel)
    }

    @JvmStatic
    fun createActivityDialog(activity: Activity, @StringRes title: Int, @StringRes message: Int, @StringRes ok: Int,
                             @StringRes cancel: Int, onOk: Runnable?, onCancel: Runnable?): AlertDialog =
        createTitledDialog(activity, text(activity, title), message, ok, cancel, onOk, onCancel)

    @JvmStatic
    fun createTitledDialog(activity: Activity, title: String?, @StringRes message: Int, @StringRes ok: Int,
                           @StringRes cancel: Int, onOk: Runnable?, onCancel: Runnable?): AlertDialog =
        build(activity, title, text(activity, message), text(activity, ok), text(activity, cancel), null, onOk, onCancel)

    /** An indeterminate progress dialog with [message]; cancelable only with [onCancelled]. */
    @JvmStatic
    fun createProgressDialog(activity: Activity, message: String?, onCancelled: DialogInterface.OnCancelListener?): ProgressDialog {
        val dialog = ProgressDialog(activity)
        dialog.isIndeterminate = true
        dialog.setMessage(message)
        // Without a cancel listener the dialog can't be cancelled by the user, so the caller has
        // to dismiss it.
        dialog.setCancelable(onCancelled != null)
        dialog.setOnCancelListener(onCancelled)
        return dialog
    }

    /**
     * Resource id 0 yields null, which build treats like an empty text. For example, cancel = 0
     * gives a dialog with only the positive button.
     */
    private fun text(context: Context, @StringRes res: Int): String? = if (res == 0) null else context.getString(res)

    private fun build(activity: Activity, title: String?, message: String?, ok: String?, cancel: String?,
                      onCancelled: DialogInterface.OnCancelListener?, onOk: Runnable?, onCancel: Runnable?): AlertDialog {
        val builder = ENAlertDialogBuilder(activity)
        // A null or empty title or message is not set. The same check on the button texts decides
        // whether each button exists at all.
        if (!title.isNullOrEmpty()) builder.setTitle(title)
        if (!message.isNullOrEmpty()) builder.setMessage(message)
        // A null task still leaves the button in place, and tapping it runs nothing.
        if (!ok.isNullOrEmpty()) builder.setPositiveButton(ok) { _, _ -> onOk?.run() }
        if (!cancel.isNullOrEmpty()) builder.setNegativeButton(cancel) { _, _ -> onCancel?.run() }
        // This listener covers cancelling the dialog itself. The negative button runs onCancel
        // instead.
        if (onCancelled != null) builder.setOnCancelListener(onCancelled)
        return builder.create()
    }
}

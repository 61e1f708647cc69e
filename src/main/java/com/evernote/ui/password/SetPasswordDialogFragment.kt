/*
 * Shows a dialog with a new-password field, plus a current-password field in mode 1. On OK it
 * checks the new password and stops if the check reports an error. Otherwise it picks the old
 * password and sends the change from a background thread. A successful call records the change
 * time on the account info, and either outcome is reported with a toast.
 */
package com.evernote.ui.password

import android.app.Dialog
import android.os.Bundle
import android.text.InputType
import android.widget.EditText
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.evernote.client.AccountUtils
import com.evernote.client.EvernoteService
import com.evernote.util.ServiceLocator
import com.evernote.util.ToastUtils
import com.obnevio.eldaren.R
import logging.TaggedLogger

/**
 * Lets the user set the account's password. Argument "mode": 1 when the account already has a password (the
 * current one is asked for too), 2 when it has none yet (the password the service generated stands for the
 * current one). The new password goes to the service through the account's user store.
 */
class SetPasswordDialogFragment : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val activity = requireActivity()
        val account = ServiceLocator.accountManager().account
        // Missing arguments make the comparison null == 1, which is false, so they act like mode
        // 2; a missing "mode" key also defaults to 2.
        val askCurrent = arguments?.getInt("mode", 2) == 1
        // Both fields are built every time, but the current one is added to the layout only in
        // mode 1.
        val current = passwordField(R.string.current_password)
        val newPassword = passwordField(R.string.new_password)
        val fields = LinearLayout(activity)
        fields.orientation = LinearLayout.VERTICAL
        if (askCurrent) {
            fields.addView(current)
        }
        fields.addView(newPassword)
        return AlertDialog.Builder(activity)
            .setTitle(R.string.set_password)
            .setView(fields)
            .setNegativeButton(R.string.cancel, null)
            .setPositiveButton(R.string.ok) { _, _ ->
                val password = newPassword.text.toString()
                val error = AccountUtils.getPasswordError(activity, password, true)
                if (error != null) {
                    ToastUtils.showToast(error)
                    // Leaves the listener before any network work when the check returned a
                    // message.
                    return@setPositiveButton
                }
                // In mode 2 the generated password stored on the account info is sent as the old
                // one.
                val oldPassword = if (askCurrent) current.text.toString() else account.info().getGeneratedPassword()
                Thread {
                    try {
                        EvernoteService.getSession(account).getUserStoreClient()
                            .changePassword(account.info().getAuthToken(), oldPassword, password.trim())
                        // Reached only when changePassword throws nothing, so a failed change
                        // leaves the stored time as it was.
                        account.info().setPasswordChangeTime(System.currentTimeMillis())
                        ToastUtils.show(R.string.set_password_saved)
                    } catch (e: Exception) {
                        LOG.errorWithThrowable("Setting the password failed", e)
                        ToastUtils.show(R.string.set_password_failed)
                    }
                }.start()
            }
            .create()
    }

    private fun passwordField(hintRes: Int): EditText {
        val field = EditText(requireActivity())
        field.setHint(hintRes)
        field.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        return field
    }

    companion object {
        private val LOG = TaggedLogger.forClass(SetPasswordDialogFragment::class.java)
    }
}

/*
 * Rebuilds the alert from the request in its arguments each time the dialog is created, so it
 * survives recreation. Each button reports its answer once, and only to a parent that implements
 * the listener.
 */
package com.evernote.android.ce.confirmalert

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import alert.ConfirmAlertListener
import com.evernote.android.ce.binding.ConfirmAlertResult
import com.evernote.android.ce.event.ConfirmAlertRequest

/**
 * Shows the confirm alert of the request in argument "SI_REQUEST_KEY" and tells the parent
 * fragment ([ConfirmAlertListener]) how the user answered.
 */
class ConfirmAlertDialogFragment : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Precondition: the arguments must hold a ConfirmAlertRequest under this key, or the cast
        // throws.
        val request = requireArguments().getSerializable("SI_REQUEST_KEY") as ConfirmAlertRequest
        // A null confirm or cancel text falls back to the platform's OK and Cancel labels.
        return AlertDialog.Builder(requireContext())
                .setTitle(request.title)
                .setMessage(request.message)
                .setPositiveButton(request.confirmText ?: getString(android.R.string.ok)) { _, _ ->
                    answer(request, ConfirmAlertResult.CONFIRMED)
                }
                .setNegativeButton(request.cancelText ?: getString(android.R.string.cancel)) { _, _ ->
                    answer(request, ConfirmAlertResult.CANCELED)
                }
                .create()
    }

    /**
     * Nothing is reported when there is no parent fragment or it is not a listener; a null dialog
     * id is sent as an empty string.
     */
    private fun answer(request: ConfirmAlertRequest, result: ConfirmAlertResult) {
        (parentFragment as? ConfirmAlertListener)?.onConfirmAlert(request.dialogId.orEmpty(), result)
    }
}

package alert

import com.evernote.android.ce.binding.ConfirmAlertResult

/**
 * Callback for a completed confirmation alert.
 */
fun interface ConfirmAlertListener {

    /**
     * As a fun interface, this can be implemented with a Kotlin lambda.
     */
    fun onConfirmAlert(alertId: String, result: ConfirmAlertResult)
}

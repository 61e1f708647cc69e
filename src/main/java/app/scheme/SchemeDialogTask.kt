/*
 * Shows a notice that cannot be cancelled by back or outside taps; its single OK button only
 * dismisses it, and the handler reuses one shared instance.
 */
package app.scheme

import android.app.AlertDialog
import com.obnevio.eldaren.R

internal class SchemeDialogTask : Runnable {

    override fun run() {
        val builder = AlertDialog.Builder(android.support.v4.media.SharedUtils.currentActivity("Global.visibility()"))
                .setPositiveButton(R.string.scheme_dialog_ok, DismissClickListener)
                .setCancelable(false)
                .setMessage(R.string.scheme_dialog_content)

        builder.create().show()
    }

    companion object {
        val instance = SchemeDialogTask()
    }
}

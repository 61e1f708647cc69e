/*
 * Shows an alert that cannot be cancelled, with only the export_failed message and an OK button
 * that just closes it; C2tExporter uses it as its generic failure prompt.
 */
package com.obnevio.c2t

import android.app.Activity
import app.util.AppUtils
import com.obnevio.eldaren.R

object ExportFailedPrompt : (Activity) -> Unit {

    override fun invoke(activity: Activity) {
        AppUtils.alert(activity) {
            isCancelable = false
            messageResource = R.string.export_failed
            positiveButton(R.string.ok) {}
        }.show()
    }
}

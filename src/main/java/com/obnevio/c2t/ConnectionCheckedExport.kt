package com.obnevio.c2t

import android.app.Activity
import com.evernote.ui.EvernoteFragmentActivity

/**
 * Told whether the account lacks a team connection (see C2tExporter.checkConnection): closes the
 * checking dialog 828, then asks to confirm the export when connected, reminds to bind the team
 * account when not, and shows the failure prompt when the check failed (null).
 */
class ConnectionCheckedExport(
    private val activity: Activity,
    private val type: Int,
    private val guid: String
) : (Boolean?) -> Unit {

    override fun invoke(notConnected: Boolean?) {
        if (activity is EvernoteFragmentActivity) {
            activity.betterRemoveDialog(828)
        }
        when (notConnected) {
            null -> C2tExporter.showExportFailedPrompt(type)
            true -> UnboundPrompt(activity)
            false -> C2tExporter.showConfirmExportDialog(activity, type, guid)
        }
    }
}

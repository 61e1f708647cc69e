package com.obnevio.mine.fragment

import android.content.ActivityNotFoundException
import android.content.Intent
import android.widget.TextView
import app.update.AutoUpdateInfo
import com.evernote.util.UpdateChecker
import com.obnevio.eldaren.R

/** Shows the result of the mine tab's update check on its version line. */
class UpdateCallback(private val fragment: MineFragment) : UpdateChecker.Callback {

    override fun onUpdateChecked(info: AutoUpdateInfo) {
        if (!fragment.isAdded) return
        if (!info.updateFound) {
            fragment.updateVersionText()
            return
        }
        val context = fragment.requireContext()
        fragment.requireView().findViewById<TextView>(R.id.mine_current_version).text =
            context.getString(R.string.cmn_new_update, context.getString(context.applicationInfo.labelRes))
        info.downloadUri?.let { uri ->
            try {
                fragment.startActivity(Intent(Intent.ACTION_VIEW).setData(uri))
            } catch (e: ActivityNotFoundException) {
                // No app can open the download link; the version line still shows the update.
            }
        }
    }

    override fun onUpdateCheckFailed(error: Throwable) {
        if (fragment.isAdded) {
            fragment.updateVersionText()
        }
    }
}

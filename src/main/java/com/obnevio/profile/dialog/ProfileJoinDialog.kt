package com.obnevio.profile.dialog

import android.content.Intent
import androidx.appcompat.app.AlertDialog
import com.evernote.util.ServiceLocator
import com.obnevio.eldaren.R
import com.obnevio.profile.join.ApplyJoinActivity

/**
 * Asks, over the activity in front, whether to join the user group of a join link; on yes the join
 * request of [schemeUrl] goes on in ApplyJoinActivity.
 */
class ProfileJoinDialog(private val schemeUrl: String) {

    fun showDialog() {
        val activity = ServiceLocator.visibility().currentActivity ?: return
        AlertDialog.Builder(activity)
            .setMessage(R.string.mine_join_user_group)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                activity.startActivity(Intent(activity, ApplyJoinActivity::class.java).putExtra("scheme", schemeUrl))
            }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }
}

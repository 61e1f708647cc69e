/*
 * Opens DarkModeSettingActivity from EldarenPreferencesActivity on a tap; the clicked view is
 * ignored.
 */
package com.obnevio.eldaren.mine.activity

import android.content.Intent
import android.view.View

internal class DarkModeClickListener(private val activity: EldarenPreferencesActivity) : View.OnClickListener {
    override fun onClick(view: View?) {
        activity.startActivity(Intent(activity, DarkModeSettingActivity::class.java))
    }
}

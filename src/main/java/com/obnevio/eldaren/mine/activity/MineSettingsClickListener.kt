/*
 * Records a settings click with the tracker, then starts SettingActivity from MineActivity with an
 * explicit intent that carries no extras.
 */
package com.obnevio.eldaren.mine.activity

import android.content.Intent
import android.view.View
import com.obnevio.eldaren.util.EldarenTracker

class MineSettingsClickListener(private val activity: MineActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        EldarenTracker.trackMine("settings_click")
        activity.startActivity(Intent(activity, SettingActivity::class.java))
    }
}

/*
 * Click handler for the settings fragment that records a settings_click tracking event, then opens
 * SettingActivity using the fragment's context.
 */
package com.obnevio.eldaren.fragment

import android.content.Intent
import android.view.View
import com.obnevio.eldaren.mine.activity.SettingActivity
import com.obnevio.eldaren.util.EldarenTracker

internal class SettingsClickListener(
    private val fragment: SolviraSettingFragment
) : View.OnClickListener {

    override fun onClick(view: View) {
        EldarenTracker.trackMine("settings_click")
        fragment.startActivity(Intent(fragment.context, SettingActivity::class.java))
    }

}

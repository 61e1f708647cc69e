/*
 * Opens AppWidgetSettingActivity from SettingActivity on a tap; which view was clicked does not
 * matter.
 */
package com.obnevio.eldaren.mine.activity

import android.content.Intent
import android.view.View

internal class AppWidgetSettingClickListener(private val activity: SettingActivity) : View.OnClickListener {
    override fun onClick(view: View?) {
        activity.startActivity(Intent(activity, AppWidgetSettingActivity::class.java))
    }
}

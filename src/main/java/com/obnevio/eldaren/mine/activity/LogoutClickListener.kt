/*
 * A click listener that asks the settings activity to show dialog 901.
 */
package com.obnevio.eldaren.mine.activity

import android.view.View

internal class LogoutClickListener(
    private val activity: SettingActivity
) : View.OnClickListener {
    override fun onClick(v: View) {
        this.activity.showDialog(901)
    }
}

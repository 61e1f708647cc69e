/*
 * Click handler for the light-mode option: it opens the restart dialog for MODE_NIGHT_NO, unless
 * that mode is already active, so reselecting does nothing.
 */
package com.obnevio.eldaren.mine.activity

import android.view.View
import androidx.appcompat.app.AppCompatDelegate

class DarkModeOption1ClickListener(private val darkModeActivity: DarkModeSettingActivity) : View.OnClickListener {

    override fun onClick(view: View) {
        if (darkModeActivity.getMode() == AppCompatDelegate.MODE_NIGHT_NO) {
            return
        }
        darkModeActivity.showRestartDialog(AppCompatDelegate.MODE_NIGHT_NO)
    }
}

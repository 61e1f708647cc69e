/*
 * Click handler that opens the restart dialog for mode 2, unless getMode already returns 2.
 */
package com.obnevio.eldaren.mine.activity

import android.view.View

class DarkModeOption2ClickListener(private val darkModeActivity: DarkModeSettingActivity) : View.OnClickListener {

    override fun onClick(view: View) {
        if (darkModeActivity.getMode() == 2) {
            return
        }
        darkModeActivity.showRestartDialog(2)
    }
}

/*
 * Click handler that opens the restart dialog for mode 3, unless getMode already returns 3.
 */
package com.obnevio.eldaren.mine.activity

import android.view.View

class DarkModeOption3ClickListener(private val darkModeActivity: DarkModeSettingActivity) : View.OnClickListener {

    override fun onClick(view: View) {
        if (darkModeActivity.getMode() == 3) {
            return
        }
        darkModeActivity.showRestartDialog(3)
    }
}

/*
 * Sends a view click to the given activity's onBackPressed, reusing its back handling.
 */
package com.obnevio.discoveryinxiang.college

import android.view.View

class CollegeMobileAuthBackListener(private val activity: CollegeMobileAuthActivity) : View.OnClickListener {
    override fun onClick(view: View?) {
        activity.onBackPressed()
    }
}

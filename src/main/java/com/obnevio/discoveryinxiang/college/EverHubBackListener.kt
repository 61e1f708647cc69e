/*
 * Forwards a view click to the college activity's onBackPressed, the same as pressing back.
 */
package com.obnevio.discoveryinxiang.college

import android.view.View

class EverHubBackListener(private val activity: EverHubCollegeActivity) : View.OnClickListener {
    override fun onClick(view: View?) {
        activity.onBackPressed()
    }
}

/*
 * Closes the given course home activity when the clicked view is tapped.
 */
package com.obnevio.discoveryinxiang.college

import android.view.View

class FinishClickListener(private val activity: CourseHomeActivity): View.OnClickListener {
    override fun onClick(view: View?) {
        activity.finish()
    }
}

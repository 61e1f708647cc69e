/*
 * Asks for confirmation before unbinding. A click shows a dialog whose positive button hands off
 * to UnbindConfirmListener and whose negative button only dismisses it. The dismiss-click event is
 * logged right away, whichever button is chosen later.
 */
package com.obnevio.discoveryinxiang.college

import android.view.View
import com.evernote.client.tracker.Tracker
import com.evernote.ui.helper.ENAlertDialogBuilder
import com.obnevio.eldaren.R

class UnbindClickListener(private val activity: CourseHomeActivity) : View.OnClickListener {

    override fun onClick(view: View?) {
        activity.run {
            ENAlertDialogBuilder(activity)
                    .setMessage(R.string.course_dialog_unbind_tip)
                    .setPositiveButton(R.string.course_unbind, UnbindConfirmListener(activity))
                    .setNegativeButton(R.string.cancel, DismissClickListener)
                    .show()
        }
        Tracker.trackEvent("discover", "shitang_business_courses", "click_my_courses_dismiss", null)
    }
}

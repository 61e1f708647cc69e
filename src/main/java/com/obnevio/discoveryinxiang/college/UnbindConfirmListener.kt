/*
 * On confirming, calls the view model's unbind and observes the result with the activity as owner.
 * Only a result of exactly 0 logs the finished event and resets the course view with null.
 */
package com.obnevio.discoveryinxiang.college

import android.content.DialogInterface
import androidx.lifecycle.Observer
import com.evernote.client.tracker.Tracker

class UnbindConfirmListener(private val activity: CourseHomeActivity) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        activity.collegeViewModel.unbind().observe(activity, object : Observer<Int?> {
            override fun onChanged(t: Int?) {
                if (t == null || t != 0) return
                Tracker.trackEvent("discover", "shitang_business_courses", "finish_my_courses_dismiss", null)
                activity.resetCourseView(null)
            }
        })
    }
}

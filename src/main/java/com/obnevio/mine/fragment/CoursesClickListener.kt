/*
 * Opens the course home screen on click, then records a "click_button_my_courses" tracking event.
 */
package com.obnevio.mine.fragment

import android.content.Intent
import android.view.View
import com.obnevio.discoveryinxiang.college.CourseHomeActivity
import app.util.AppUtils
import java.util.HashMap

class CoursesClickListener(private val fragment: MineFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        val activity = fragment.requireActivity()
        val intent = Intent(activity, CourseHomeActivity::class.java)
        activity.startActivity(intent)

        val eventParameter = HashMap<String, String>()
        // The "userid" entry holds the account type as text, taken from the fragment's account
        // info.
        eventParameter["userid"] = fragment.account.info().accountType.toString()
        AppUtils.trackBusinessCourse("click_button_my_courses", eventParameter)
    }
}

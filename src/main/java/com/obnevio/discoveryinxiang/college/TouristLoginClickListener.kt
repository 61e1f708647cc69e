/*
 * On click, asks the course home activity to fetch its login status with false. It then logs a
 * tourist-login click and an account_login course event with source my.
 */
package com.obnevio.discoveryinxiang.college

import android.view.View
import analytics.CourseTracker
import com.evernote.client.tracker.Tracker

class TouristLoginClickListener(private val activity: CourseHomeActivity) : View.OnClickListener {

    override fun onClick(view: View?) {
        activity.fetchLoginStatus(false)
        Tracker.trackEvent("discover", "shitang_business_courses", "click_my_courses_tourist_login", null)
        val map = HashMap<String, String>()
        map["source"] = "my"
        CourseTracker.trackBusinessCourse("account_login", map)
    }
}

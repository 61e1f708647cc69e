/*
 * Opens the college web screen tagged with source my_login, so it loads its default address, then
 * records a click event for the login entrance.
 */
package com.obnevio.discoveryinxiang.college

import android.view.View
import com.evernote.client.tracker.Tracker

class LoginEntranceClickListener(private val activity: CourseHomeActivity) : View.OnClickListener {

    override fun onClick(view: View?) {
        EverHubCollegeActivity.IntentLauncher.startFromSource(activity, "my_login")
        Tracker.trackEvent("discover", "shitang_business_courses", "click_my_courses_login_entrance", null)
    }
}

/*
 * Opens the college web screen tagged with source my_tourist, so its default address loads, and
 * records a click event for the tourist entrance.
 */
package com.obnevio.discoveryinxiang.college

import android.view.View
import com.evernote.client.tracker.Tracker

class TouristEntranceClickListener(private val activity: CourseHomeActivity) : View.OnClickListener {

    override fun onClick(view: View?) {
        EverHubCollegeActivity.IntentLauncher.startFromSource(activity, "my_tourist")
        Tracker.trackEvent("discover", "shitang_business_courses", "click_my_courses_tourist_entrance", null)
    }
}

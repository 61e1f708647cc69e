/*
 * On click, logs a purchased-courses event, then opens the college web screen at the payRecords
 * page of the default site, tagged my_login.
 */
package com.obnevio.discoveryinxiang.college

import android.view.View
import com.evernote.client.tracker.Tracker

class PurchasedClickListener(private val activity: CourseHomeActivity) : View.OnClickListener {

    override fun onClick(view: View?) {
        Tracker.trackEvent("discover", "shitang_business_courses", "click_my_courses_purchased", null)
        EverHubCollegeActivity.IntentLauncher.startWithUrl(activity, "https://your-app-id.h5.xiaoeknow.com/payRecords", "my_login")
    }
}

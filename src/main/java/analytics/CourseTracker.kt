package analytics

import com.evernote.client.tracker.Tracker

/**
 * Events of the business courses screens: category "discover", action "shitang_business_courses".
 */
object CourseTracker {

    @JvmStatic
    fun trackBusinessCourse(label: String, params: Map<String, String>) {
        Tracker.trackEvent("discover", "shitang_business_courses", label, null, params)
    }
}

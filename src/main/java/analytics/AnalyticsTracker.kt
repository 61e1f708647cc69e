package analytics

import android.content.Context

/**
 * The app-wide analytics handle that ServiceLocator hands out (locateGoogleAnalytics): one per
 * process, bound to the application context. Events themselves go through
 * com.evernote.client.tracker.Tracker.
 */
class AnalyticsTracker private constructor(val context: Context) {

    companion object {
        @Volatile
        private var instance: AnalyticsTracker? = null

        @JvmStatic
        fun getInstance(context: Context): AnalyticsTracker {
            return instance ?: synchronized(this) {
                instance ?: AnalyticsTracker(context.applicationContext ?: context).also { instance = it }
            }
        }
    }
}

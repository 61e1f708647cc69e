package com.evernote

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.obnevio.utils.ActivityHolder

/**
 * Tells the app when it comes to the foreground (its first activity starts) and when it goes to
 * the background (its last started activity stops), and keeps the resumed activity in [ActivityHolder].
 */
class AppForegroundCallbacks(private val app: Evernote) : Application.ActivityLifecycleCallbacks {

    /**
     * Marks the application class whose foreground state is tracked.
     */
    interface Host

    private var startedActivities = 0

    override fun onActivityStarted(activity: Activity) {
        if (startedActivities++ == 0) {
            app.onAppForeground()
        }
    }

    override fun onActivityStopped(activity: Activity) {
        if (startedActivities > 0 && --startedActivities == 0) {
            app.onAppBackground()
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
    }

    override fun onActivityResumed(activity: Activity) {
        ActivityHolder.getInstance().setActivity(activity)
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityDestroyed(activity: Activity) {
    }
}

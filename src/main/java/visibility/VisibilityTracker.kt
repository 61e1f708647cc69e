package visibility

import android.app.Activity
import android.app.Application
import android.os.Bundle
import java.lang.ref.WeakReference

/**
 * Follows the app's activities through their lifecycle callbacks: the last created or resumed one
 * ([currentActivity], [getTopActivity]), the one in front while resumed ([getVisibleActivity]) and
 * whether any is started ([isAppVisible]). Register it with [Application.registerActivityLifecycleCallbacks].
 */
class VisibilityTracker() : Application.ActivityLifecycleCallbacks {

    constructor(application: Application) : this() {
        application.registerActivityLifecycleCallbacks(this)
    }

    private var current: WeakReference<Activity>? = null
    private var resumed: WeakReference<Activity>? = null
    private var startedCount = 0

    /** The activity most recently created or resumed and not yet destroyed. */
    val currentActivity: Activity?
        get() = current?.get()

    fun getTopActivity(): Activity? = currentActivity

    /** The resumed activity, or null while none is in front. */
    fun getVisibleActivity(): Activity? = resumed?.get()

    /** Whether any activity of the app is started. */
    fun isAppVisible(): Boolean = startedCount > 0

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        current = WeakReference(activity)
    }

    override fun onActivityStarted(activity: Activity) {
        startedCount++
    }

    override fun onActivityResumed(activity: Activity) {
        current = WeakReference(activity)
        resumed = WeakReference(activity)
    }

    override fun onActivityPaused(activity: Activity) {
        if (resumed?.get() === activity) resumed = null
    }

    override fun onActivityStopped(activity: Activity) {
        if (startedCount > 0) startedCount--
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {
        if (current?.get() === activity) current = null
    }
}

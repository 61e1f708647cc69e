package twopane

import android.app.Activity
import broadcast.Broadcaster

/** Whether a screen shows list and detail side by side. */
object TwoPaneHelper {
    /** Two panes on a large screen held in landscape. */
    @JvmStatic
    fun shouldShowTwoPane(activity: Activity?): Boolean =
        activity != null && Broadcaster.isLargeScreen(activity) && Broadcaster.isLandscape(activity)
}

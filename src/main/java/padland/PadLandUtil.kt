package padland

import android.app.Activity
import broadcast.Broadcaster

/** Whether the app runs in the tablet landscape (two-pane) layout. */
object PadLandUtil {
    fun isPadLandscape(activity: Activity): Boolean =
        Broadcaster.isLargeScreen(activity) && Broadcaster.isLandscape(activity)
}

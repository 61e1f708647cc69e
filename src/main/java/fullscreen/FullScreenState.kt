package fullscreen

import android.app.Activity
import android.view.WindowManager

/** Whether a screen shows full screen (its window hides the status bar). */
object FullScreenState {
    fun isFullScreen(activity: Activity): Boolean =
        (activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0
}

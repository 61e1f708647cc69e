package device

import android.app.ActivityManager
import android.content.Context

/** What the device the app runs on can do. */
object DeviceInfo {

    /** Parallax page effects are shown on every device that the system doesn't call low on memory. */
    @JvmStatic
    fun isParallaxCapable(context: Context): Boolean =
        !(context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).isLowRamDevice
}

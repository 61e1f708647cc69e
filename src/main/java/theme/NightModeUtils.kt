package theme

import android.content.Context
import android.content.res.Configuration

object NightModeUtils {

    /** Whether [context]'s configuration is in night mode (for the application context: the system's mode). */
    @JvmStatic
    fun isSystemNightMode(context: Context): Boolean =
        (context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
}

package playerutil

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import java.util.Locale

/** Helpers of the video player's views. */
object PlayerUtils {

    /** The activity [context] belongs to, unwrapping context wrappers; null when there is none. */
    @JvmStatic
    fun getActivity(context: Context?): Activity? {
        var c = context
        while (c != null) {
            if (c is Activity) return c
            c = (c as? ContextWrapper)?.baseContext
        }
        return null
    }

    /** [timeMs] as "mm:ss", or "h:mm:ss" from an hour on; negative times show as 00:00. */
    @JvmStatic
    fun formatTime(timeMs: Long): String {
        val totalSeconds = timeMs.coerceAtLeast(0) / 1000
        val hours = totalSeconds / 3600
        val minutes = totalSeconds % 3600 / 60
        val seconds = totalSeconds % 60
        return if (hours > 0) {
            String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds)
        } else {
            String.format(Locale.US, "%02d:%02d", minutes, seconds)
        }
    }
}

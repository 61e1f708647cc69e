package broadcast

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.net.ConnectivityManager
import com.evernote.Evernote

/**
 * Sends the app's broadcasts, and answers the screen and network questions screens ask.
 */
object Broadcaster {

    /** Sends [intent] as a broadcast; a null context uses the application's. */
    @JvmStatic
    fun send(context: Context?, intent: Intent) {
        (context ?: Evernote.getAppContext()).sendBroadcast(intent)
    }

    @JvmStatic
    fun isLandscape(context: Context): Boolean =
        context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    @JvmStatic
    fun isPortrait(context: Context): Boolean =
        context.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT

    /** A large or extra-large screen. */
    @JvmStatic
    fun isLargeScreen(context: Context): Boolean =
        (context.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK) >=
                Configuration.SCREENLAYOUT_SIZE_LARGE

    @Suppress("DEPRECATION")
    @JvmStatic
    fun isConnected(context: Context): Boolean =
        (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo?.isConnected == true

    /** [dp] in pixels, rounded to the nearest pixel. */
    @JvmStatic
    fun dpToPx(context: Context, dp: Int): Int = (dp * context.resources.displayMetrics.density + 0.5f).toInt()
}

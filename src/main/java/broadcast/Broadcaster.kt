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

    /** The action of the app event broadcasts [send] (context, what) sends; the event code is in [EXTRA_WHAT]. */
    const val ACTION_APP_EVENT = "com.obnevio.action.APP_EVENT"
    const val EXTRA_WHAT = "what"

    /** Sends the app event code [what] as a broadcast ([ACTION_APP_EVENT]); a null context uses the application's. */
    @JvmStatic
    fun send(context: Context?, what: Int) {
        send(context, Intent(ACTION_APP_EVENT).putExtra(EXTRA_WHAT, what))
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

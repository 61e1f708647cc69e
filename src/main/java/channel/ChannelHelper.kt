package channel

import android.content.Context
import app.worker.BuildInfo

/** The distribution channel the app was built for. */
object ChannelHelper {
    /** The build's channel, or [defaultChannel] when the build names none. */
    @JvmStatic
    fun getChannel(context: Context, defaultChannel: String): String =
        BuildInfo.getInstance(context)["CHANNEL"] ?: defaultChannel
}

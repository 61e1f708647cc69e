package android.support.v4.media

import android.app.Activity
import com.evernote.util.ServiceLocator
import com.obnevio.eldaren.util.EldarenTracker
import logging.TaggedLogger

/**
 * The program's own small helpers that the shrinker placed in this package (not a media-compat
 * class): index arithmetic, the current activity, strings, tracking fields and error logging.
 */
object SharedUtils {
    /** row * rowLength + blockStart + col, an element index inside a matrix block. */
    @JvmStatic
    fun blockElementIndex(row: Int, rowLength: Int, blockStart: Int, col: Int): Int = row * rowLength + blockStart + col

    /** The activity currently shown. */
    @JvmStatic
    fun currentActivity(visibilityExpr: String): Activity = ServiceLocator.visibility().currentActivity!!

    @JvmStatic
    fun concat(sb: StringBuilder, a: String?, b: String?, c: String?): String = sb.append(a).append(b).append(c).toString()

    /** Fills category, action, label, page and type of a tracking event. */
    @JvmStatic
    fun setTrackFields(builder: EldarenTracker.EldarenTrackParam.Builder, receiverName: String,
          category: String, action: String, label: String?, page: String?, type: String?) {
        builder.category = category
        builder.action = action
        builder.label = label
        builder.page = page
        builder.type = type
    }

    /** Logs the message followed by value at error level. */
    @JvmStatic
    fun logError(value: Any?, message: Any, logger: TaggedLogger, throwable: Throwable?) {
        logger.errorWithThrowable(message.toString() + value, throwable)
    }
}

package logutil

import android.util.Log
import org.jetbrains.anko.AnkoLogger

/**
 * Logs [message] and [thr] as an error under the logger's tag, when that tag logs errors.
 */
fun logError(logger: AnkoLogger, message: Any?, thr: Throwable?) {
    if (Log.isLoggable(logger.loggerTag, Log.ERROR)) {
        Log.e(logger.loggerTag, message?.toString() ?: "null", thr)
    }
}

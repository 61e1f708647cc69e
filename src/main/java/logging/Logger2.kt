package logging

import android.util.Log
import com.evernote.android.arch.log.LogTree

/**
 * The app's log writer over android.util.Log. Levels are android.util.Log's (2 verbose .. 7 assert).
 * Once setTree is called, lines go to that tree instead.
 * The companion is the shared untagged logger (instance, DEFAULT, INSTANCE, shared, logger); forTag gives one
 * bound to a tag. A tag passed to a call wins over the bound one.
 */
open class Logger2(private val boundTag: String?) {

    fun isLoggable(level: Int, tag: String?): Boolean = tree?.isLoggable(level, tag ?: boundTag) ?: (level >= minLevel)

    fun log(level: Int, tag: String?, throwable: Throwable?, msg: String?) {
        tree?.let {
            it.log(level, tag ?: boundTag ?: DEFAULT_TAG, throwable, msg)
            return
        }
        val text = when {
            throwable == null -> msg.toString()
            msg == null -> Log.getStackTraceString(throwable)
            else -> msg + '\n' + Log.getStackTraceString(throwable)
        }
        Log.println(level, tag ?: boundTag ?: DEFAULT_TAG, text)
    }

    /** Logs only when the level is loggable. */
    fun logIfLoggable(level: Int, tag: String?, throwable: Throwable?, msg: String?) {
        if (isLoggable(level, tag)) log(level, tag, throwable, msg)
    }

    /** The message is built only when INFO is loggable. */
    inline fun i(msg: () -> String) {
        if (isLoggable(Log.INFO, null)) log(Log.INFO, null, null, msg())
    }

    /** The message is built only when WARN is loggable. */
    inline fun w(throwable: Throwable?, msg: () -> String) {
        if (isLoggable(Log.WARN, null)) log(Log.WARN, null, throwable, msg())
    }

    companion object : Logger2(null) {
        private const val DEFAULT_TAG = "app"

        /** Where lines go once logging is set up (see setTree); until then android.util.Log. */
        @Volatile
        private var tree: LogTree? = null

        /** Sends every later line to [logTree], which also decides what is loggable. */
        @JvmStatic
        fun setTree(logTree: LogTree) {
            tree = logTree
        }

        /** Levels below this are dropped while no tree is set; all pass by default. */
        @JvmStatic
        var minLevel: Int = Log.VERBOSE

        val instance: Logger2 get() = this
        val DEFAULT: Logger2 get() = this
        val INSTANCE: Logger2 get() = this
        val shared: Logger2 get() = this
        val logger: Logger2 get() = this

        /** The logger of the note version history (restore of an earlier version). */
        val recover: Logger2 = Logger2("recover")

        @JvmStatic
        fun forTag(tag: String?): Logger2 = Logger2(tag)
    }
}

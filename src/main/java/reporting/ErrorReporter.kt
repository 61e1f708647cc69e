package reporting

import android.widget.TextView
import logging.TaggedLogger

/** Reports app events and errors to the log: a message prefix with the detail appended. */
object ErrorReporter {
    private val LOG = TaggedLogger.forClass(ErrorReporter::class.java)

    /** Logs [prefix] followed by [detail]. */
    @JvmStatic
    fun report(prefix: StringBuilder, detail: Any?) {
        LOG.debug(prefix.append(detail).toString())
    }

    /** The trimmed text of [view]. */
    @JvmStatic
    fun getText(view: TextView): String = view.text.toString().trim()
}

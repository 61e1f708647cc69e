/*
 * Tagged logging through Logger2's shared companion. Every level method goes through write. write
 * asks isLoggable for this tag first, so a message's toString runs only when that level passes.
 */
package logging

import android.util.Log

/** A logger bound to one tag (the class's simple name), writing through [Logger2]. */
class Logger private constructor(private val tag: String) {

    private fun write(level: Int, msg: Any?, throwable: Throwable?) {
        // A null message stays null: Logger2 then prints "null", or only the stack trace when a
        // throwable is given.
        if (Logger2.isLoggable(level, tag)) Logger2.log(level, tag, throwable, msg?.toString())
    }

    fun debug(msg: Any?) = write(Log.DEBUG, msg, null)

    @JvmOverloads
    fun info(msg: Any?, throwable: Throwable? = null) = write(Log.INFO, msg, throwable)

    fun warn(msg: Any?) = write(Log.WARN, msg, null)

    @JvmOverloads
    fun error(msg: Any?, throwable: Throwable? = null) = write(Log.ERROR, msg, throwable)

    companion object {
        @JvmStatic
        fun forClass(cls: Class<*>): Logger = Logger(cls.simpleName)
    }
}

/*
 * Base logger that emits only messages at or above its own level. Enum order decides: an INFO
 * logger emits INFO and ERROR and skips DEBUG.
 */
package util.log

abstract class Logger2(val level: LogLevel) {

    abstract fun emit(level: LogLevel, msg: String)

    fun isEnabled(lvl: LogLevel) = level <= lvl

    private fun logIfEnabled(lvl: LogLevel, msg: String) {
        if (isEnabled(lvl)) emit(lvl, msg)
    }

    fun debug(msg: String) = logIfEnabled(LogLevel.DEBUG, msg)
    fun info(msg: String) = logIfEnabled(LogLevel.INFO, msg)
    fun error(msg: String) = logIfEnabled(LogLevel.ERROR, msg)
}

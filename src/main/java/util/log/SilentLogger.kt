/*
 * Logger at NONE, above every message level, so debug, info and error never reach emit.
 */
package util.log

class SilentLogger : Logger2(LogLevel.NONE) {
    override fun emit(level: LogLevel, msg: String) {
        // ignore
    }
}

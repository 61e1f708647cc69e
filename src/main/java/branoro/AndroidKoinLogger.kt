/*
 * Sends messages at or above the level given at construction to Android's Log, always under the
 * "[Koin]" tag.
 */
package branoro

import android.util.Log
import util.log.Logger2 as LevelLogger
import util.log.LogLevel

class AndroidKoinLogger(level: LogLevel): LevelLogger(level) {

    override fun emit(level: LogLevel, msg: String) {
        if (this.level <= level) {
            // DEBUG and INFO get their own calls; every other level, ERROR included, is written
            // with Log.e.
            when (level) {
                LogLevel.DEBUG -> Log.d("[Koin]", msg)
                LogLevel.INFO -> Log.i("[Koin]", msg)
                LogLevel.ERROR -> Log.e("[Koin]", msg)
                else -> Log.e("[Koin]", msg)
            }
        }
    }
}

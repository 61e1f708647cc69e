package androidx.appcompat.app

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.database.sqlite.SQLiteDatabase
import logging.TaggedLogger

/**
 * The program's own small helpers that the shrinker placed in this package (not an appcompat
 * class): intents, SQL statement building and logging at a given level.
 */
object SqlUtils {
    @JvmStatic
    fun intentWithExtra(context: Context, cls: Class<*>, key: String, value: String?): Intent = Intent(context, cls).putExtra(key, value)

    @JvmStatic
    fun intentFilter(action: String): IntentFilter = IntentFilter(action)

    /** Appends a and b to sb and runs the statement, then starts the next one with next. */
    @JvmStatic
    fun execAndStartNext(sb: StringBuilder, a: String?, b: String?, db: SQLiteDatabase, next: String?): StringBuilder {
        db.execSQL(sb.append(a).append(b).toString())
        return StringBuilder().append(next)
    }

    /** Logs the builder's text at the given android.util.Log level (2 verbose ... 7 assert). */
    @JvmStatic
    fun logAtLevel(level: Int, sb: StringBuilder, logger: TaggedLogger, throwable: Throwable?) {
        val msg = sb.toString()
        when (level) {
            4 -> logger.infoWithThrowable(msg, throwable)
            5 -> logger.warnWithThrowable(msg, throwable)
            6 -> logger.errorWithThrowable(msg, throwable)
            7 -> logger.wtf(msg, throwable)
            else -> logger.debugWithThrowable(msg, throwable)
        }
    }

    /** Appends s to sb and runs the statement. */
    @JvmStatic
    fun exec(sb: StringBuilder, s: String?, db: SQLiteDatabase) {
        db.execSQL(sb.append(s).toString())
    }
}

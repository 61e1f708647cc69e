package androidx.appcompat.app

import android.content.Context
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import com.evernote.util.ServiceLocator
import io.reactivex.Observable
import logging.Logger2

/**
 * The program's own small helpers that the shrinker placed in this package (not an appcompat
 * class): intents, SQL statement building, the account's service URL and debug logging.
 */
object GeneralUtils {
    @JvmStatic
    fun intentWithExtra(context: Context, cls: Class<*>, key: String, value: Int): Intent = Intent(context, cls).putExtra(key, value)

    /** The service URL of the current account. */
    @JvmStatic
    fun serviceUrl(): String? = ServiceLocator.accountManager().account.accountInfo.serviceUrl

    /** Appends s to sb and runs the statement, then starts the next one with next1 and next2. */
    @JvmStatic
    fun execAndStartNext(sb: StringBuilder, s: String?, db: SQLiteDatabase, next1: String?, next2: String?): StringBuilder {
        db.execSQL(sb.append(s).toString())
        return StringBuilder().append(next1).append(next2)
    }

    /** The query with a failure turned into an empty list. */
    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun emptyListOnError(source: Observable<out List<*>>, expr: String): Observable<MutableList<Any?>> =
        (source as Observable<MutableList<Any?>>).onErrorReturnItem(mutableListOf())

    /** Logs message + value at debug level. */
    @JvmStatic
    fun logDebug(message: String, value: Any?) {
        Logger2.logIfLoggable(3, null, null, message + value)
    }
}

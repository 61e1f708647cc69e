package androidx.activity.result

import android.content.SharedPreferences
import com.evernote.client.AbstractAccount
import com.evernote.util.ServiceLocator
import app.config.ConfigManager as ConfigurationManager
import logging.TaggedLogger

/**
 * The program's own small helpers that the shrinker placed in this package (not an activity
 * library class): the current account, configuration, strings, layout keys, a preference write
 * and debug logging.
 */
object MiscUtils {
    /** The current account. */
    @JvmStatic
    fun currentAccount(accountManagerExpr: String, accountExpr: String): AbstractAccount = ServiceLocator.accountManager().account

    /** The configured value of key, or defaultValue. */
    @JvmStatic
    fun configValue(key: String, defaultValue: String, expr: String): Any? =
        ConfigurationManager.getInstance().getConfig(key, defaultValue)

    @JvmStatic
    fun concat(a: String?, b: String?, c: String?): String = a + b + c

    /** The message followed by the throwable. */
    @JvmStatic
    fun messageWithThrowable(throwable: Throwable, message: Any): String = message.toString() + throwable

    /** Puts four layout keys with their layout ids. */
    @JvmStatic
    fun putLayoutKeys(id1: Int, keys: HashMap<String, Int>, key1: String, id2: Int, key2: String,
          id3: Int, key3: String, id4: Int, key4: String) {
        keys[key1] = id1
        keys[key2] = id2
        keys[key3] = id3
        keys[key4] = id4
    }

    @JvmStatic
    fun putBoolean(preferences: SharedPreferences, key: String, value: Boolean) {
        preferences.edit().putBoolean(key, value).apply()
    }

    /** Logs message + value at debug level. */
    @JvmStatic
    fun logDebug(message: String, value: Any?, logger: TaggedLogger, throwable: Throwable?) {
        logger.debugWithThrowable(message + value, throwable)
    }

    /** Logs the builder followed by value at debug level. */
    @JvmStatic
    fun logDebug(sb: StringBuilder, value: Int, logger: TaggedLogger, throwable: Throwable?) {
        logger.debugWithThrowable(sb.append(value).toString(), throwable)
    }

    /** Logs the builder followed by value at debug level. */
    @JvmStatic
    fun logDebug(sb: StringBuilder, value: Any?, logger: TaggedLogger, throwable: Throwable?) {
        logger.debugWithThrowable(sb.append(value).toString(), throwable)
    }
}

package android.support.v4.media.session

import com.evernote.util.ServiceLocator
import com.obnevio.eldaren.util.EldarenTracker
import app.config.ConfigManager as ConfigurationManager
import logging.TaggedLogger
import java.util.regex.Pattern

/**
 * The program's own small helpers that the shrinker placed in this package (not a media-compat
 * class): account checks, string building, tracking fields, debug logging and a regex match.
 */
object SessionUtils {
    /** The configured value of key, or defaultValue. */
    @JvmStatic
    fun configValue(defaultValue: Int, manager: ConfigurationManager, key: String, expr: String): Any? =
        manager.getConfig(key, defaultValue)

    /** The current account's auth token. */
    @JvmStatic
    fun authToken(accountManagerExpr: String): String = ServiceLocator.accountManager().account.accountInfo.authToken

    @JvmStatic
    fun builderOf(a: String?, b: String?, c: String?, d: String?, e: String?): StringBuilder =
        StringBuilder().append(a).append(b).append(c).append(d).append(e)

    /** Fills category, action, page and type of a tracking event. */
    @JvmStatic
    fun setTrackFields(builder: EldarenTracker.EldarenTrackParam.Builder, receiverName: String,
          category: String, action: String, page: String?, type: String?) {
        builder.category = category
        builder.action = action
        builder.page = page
        builder.type = type
    }

    /** Logs message + value at debug level. */
    @JvmStatic
    fun logDebug(message: String, value: Int, logger: TaggedLogger, throwable: Throwable?) {
        logger.debugWithThrowable(message + value, throwable)
    }

    /** True when an account is logged in. */
    @JvmStatic
    fun isLoggedIn(accountManagerExpr: String): Boolean = ServiceLocator.accountManager().isLoggedIn()

    /** True when the whole input matches the regular expression. */
    @JvmStatic
    fun matchesRegex(regex: String, input: CharSequence): Boolean = Pattern.matches(regex, input)
}

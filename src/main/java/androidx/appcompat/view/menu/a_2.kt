package androidx.appcompat.view.menu

import android.content.Intent
import com.evernote.util.ServiceLocator
import com.google.gson.JsonObject
import logging.TaggedLogger

/**
 * The program's own small helpers that the shrinker placed in this package (not an appcompat
 * class): index arithmetic, intents, string building, debug logging and an account check.
 */
object a_2 {
    /** (a + b) * c + d, the start index of a block in a block-row-major matrix. */
    @JvmStatic
    fun blockStartIndex(a: Int, b: Int, c: Int, d: Int): Int = (a + b) * c + d

    @JvmStatic
    fun intentFor(action: String?): Intent = Intent(action)

    /** Checks that the named value is present and starts an empty JSON request body. */
    @JvmStatic
    fun requireAndStartJson(value: Any?, name: String): JsonObject {
        requireNotNull(value) { name }
        return JsonObject()
    }

    /** The element offset places from the end of the list (-1 is the last one). */
    @JvmStatic
    fun fromEnd(list: List<*>, offset: Int): Any? = list[list.size + offset]

    @JvmStatic
    fun n(sb: StringBuilder, a: String?, b: String?, c: String?, d: String?): StringBuilder =
        sb.append(a).append(b).append(c).append(d)

    /** Logs the message builder followed by value at debug level. */
    @JvmStatic
    fun logDebug(sb: StringBuilder, value: Any?, logger: TaggedLogger, throwable: Throwable?) {
        logger.debugWithThrowable(sb.append(value).toString(), throwable)
    }

    /** True when the current account is a Yinxiang account. */
    @JvmStatic
    fun isYinxiangAccount(accountManagerExpr: String, accountInfoExpr: String): Boolean =
        ServiceLocator.accountManager().account.accountInfo.isYxbjAccount
}

package androidx.appcompat.view

import com.evernote.client.AbstractAccount
import com.evernote.util.ServiceLocator

/**
 * The program's own small helpers that the shrinker placed in this package (not an appcompat
 * class): string concatenation, a colour score and current-account values.
 */
object AccountLookupUtils {
    /** (remaining - diff * weight) / max: the last weighted term of a closeness score, normalised. */
    @JvmStatic
    fun normalizedScoreTerm(diff: Int, weight: Double, remaining: Double, max: Double): Double = (remaining - diff * weight) / max

    /** The current account. */
    @JvmStatic
    fun currentAccount(accountManagerExpr: String): AbstractAccount = ServiceLocator.accountManager().account

    /** The current account's user id as text. */
    @JvmStatic
    fun userIdText(accountManagerExpr: String): String = ServiceLocator.accountManager().account.userId.toString()

    @JvmStatic
    fun concat(a: String?, b: Any?): String = a + b

    /** The current account's auth token. */
    @JvmStatic
    fun authToken(accountManagerExpr: String, accountInfoExpr: String): String? =
        ServiceLocator.accountManager().account.accountInfo.authToken
}

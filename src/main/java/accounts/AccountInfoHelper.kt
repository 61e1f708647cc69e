package accounts

import com.evernote.client.AppAccountInfo
import com.evernote.util.ServiceLocator

/** The signed-in account's details. */
object AccountInfoHelper {

    /** The current account's info; the two texts name the expressions it comes from (kept for callers' messages). */
    @JvmStatic
    fun currentAccountInfo(accountManagerExpr: String, accountInfoExpr: String): AppAccountInfo =
        ServiceLocator.accountManager().account.info()
}

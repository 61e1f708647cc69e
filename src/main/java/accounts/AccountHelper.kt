/*
 * Reports whether an account's info marks it a business account.
 */
package accounts

import com.evernote.client.AbstractAccount

object AccountHelper {

    @JvmStatic
    fun isBusinessUser(account: AbstractAccount): Boolean = account.info().isBusinessAccount
}

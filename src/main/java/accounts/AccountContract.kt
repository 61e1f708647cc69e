package accounts

import caching.AccountCache

/** What an account answers about itself. */
interface AccountContract {
    val userId: Int

    fun isBusinessLoggedIn(): Boolean

    fun isNotLoggedIn(): Boolean

    fun getAccountCache(): AccountCache
}

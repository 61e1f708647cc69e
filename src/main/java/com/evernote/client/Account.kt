package com.evernote.client

import storage.WriteHelper

/** What screens read of the current account; [AbstractAccount] is the one implementation. */
interface Account {
    val accountInfo: AppAccountInfo

    val isLoggedIn: Boolean

    fun searchCache(): WriteHelper
}

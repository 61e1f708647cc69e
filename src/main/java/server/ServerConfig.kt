package server

import com.evernote.util.ServiceLocator

/** The service host requests of the current account go to. */
object ServerConfig {
    /** The account's service URL. */
    @JvmStatic
    fun getBaseUrl(): String = ServiceLocator.accountManager().account.info().serviceUrl
}

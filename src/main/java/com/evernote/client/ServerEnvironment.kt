package com.evernote.client

import com.evernote.util.ServiceLocator
import resolver.ServerTypeResolver
import server.ServerType

/**
 * Tells which service the current account is on.
 */
object ServerEnvironment {

    /** True when the current account is on a production service, not on a stage one. */
    @JvmStatic
    fun isProduction(): Boolean {
        val type = ServerTypeResolver.resolve(ServiceLocator.accountManager().account.info())
        return type == ServerType.TPA || type == ServerType.Bootstrap
    }
}

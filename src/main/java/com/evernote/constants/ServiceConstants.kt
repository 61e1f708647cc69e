package com.evernote.constants

import d2.ServiceEnvironment

/**
 * The hosts of the note service.
 */
object ServiceConstants {

    /** True when [host] is the host of one of the service environments (any case). */
    @JvmStatic
    fun isServiceHost(host: String?): Boolean =
        host != null && ServiceEnvironment.values().any { it.serviceHost.equals(host, ignoreCase = true) }
}

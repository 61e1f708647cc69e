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

    /**
     * The full address of [url]: an absolute URL stays as it is, a bare path is put on the service
     * host (the production one: callers pass no environment).
     */
    @JvmStatic
    fun buildUrl(url: String?): String? {
        if (url == null || url.contains("://")) return url
        return "https://" + ServiceEnvironment.PROD.serviceHost + "/" + url.trimStart('/')
    }
}

package com.evernote.constants

import android.net.Uri

/**
 * Checks on addresses the app is handed (push jumps, links).
 */
object UrlConstants {

    /** True when [url] is an http(s) address on a service host ([ServiceConstants.isServiceHost]). */
    @JvmStatic
    fun isServiceUrl(url: String?): Boolean {
        if (url == null) return false
        val uri = Uri.parse(url)
        val scheme = uri.scheme
        return ("https".equals(scheme, true) || "http".equals(scheme, true)) && ServiceConstants.isServiceHost(uri.host)
    }
}

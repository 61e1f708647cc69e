/*
 * Supplies one "auth" request header, built by SessionUtils.authToken, for Glide image requests.
 */
package com.obnevio.eldaren.share

/**
 * URL请求头提供者
 */
internal object AuthHeaderProvider : com.bumptech.glide.load.model.Headers {
    override fun getHeaders(): Map<String, String> {
        return mapOf("auth" to android.support.v4.media.session.SessionUtils.authToken("Global.accountManager()"))
    }
}

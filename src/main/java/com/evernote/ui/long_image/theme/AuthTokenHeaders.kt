/*
 * Glide header source that sends the current account's auth token as a single request header,
 * reading the token again on each getHeaders call.
 */
package com.evernote.ui.long_image.theme

import com.evernote.util.ServiceLocator
import com.bumptech.glide.load.model.Headers

internal class AuthTokenHeaders : Headers {

    override fun getHeaders(): Map<String, String> {
        return mapOf("yxbj-auth-token" to ServiceLocator.accountManager().let {
            it.account.info().authToken
        })
    }

    companion object {
        val instance = AuthTokenHeaders()
    }
}

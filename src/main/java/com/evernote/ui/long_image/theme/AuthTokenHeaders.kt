package com.evernote.ui.long_image.theme

import com.evernote.util.Global
import f1.h_2

internal class AuthTokenHeaders : h_2 {

    /**
     * The token is read on every call, so each request uses the current account.
     */
    override fun a(): Map<String, String> {
        return mapOf("yxbj-auth-token" to Global.accountManager().let {
            it.account.info().authToken
        })
    }

    companion object {
        val instance = AuthTokenHeaders()
    }
}

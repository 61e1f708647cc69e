package com.evernote.util

import android.webkit.CookieManager
import com.evernote.client.AbstractAccount
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import logging.TaggedLogger

/**
 * Puts the account's authentication token into the web views' cookie store, so pages of the
 * service loaded in a web view are signed in. Each call completes on the main thread once the
 * cookie store has the cookie.
 */
class AuthCookieManager {

    /** Sets the auth cookie for [url], or for the account's service URL when [url] is null. */
    fun setCookies(caller: String?, url: String?, account: AbstractAccount): Completable =
        addAuthCookie(caller, url, account)

    fun addAuthCookie(caller: String?, url: String?, account: AbstractAccount): Completable =
        Completable.create { emitter ->
            val info = account.accountInfo
            val target = url ?: info.serviceUrl
            LOG.debug("addAuthCookie - caller = $caller; url = $target")
            val cookieManager = CookieManager.getInstance()
            cookieManager.setAcceptCookie(true)
            cookieManager.setCookie(target, "$AUTH_COOKIE=${info.authToken}") {
                cookieManager.flush()
                emitter.onComplete()
            }
        }.subscribeOn(AndroidSchedulers.mainThread())

    /** True when the cookie store holds an auth cookie for the account's service URL. */
    fun isAuthCookieSet(account: AbstractAccount): Boolean {
        val cookies = CookieManager.getInstance().getCookie(account.accountInfo.serviceUrl) ?: return false
        return cookies.split(';').any { it.trim().startsWith("$AUTH_COOKIE=") }
    }

    companion object {
        private val LOG = TaggedLogger.forClass(AuthCookieManager::class.java)

        private const val AUTH_COOKIE = "auth"
    }
}

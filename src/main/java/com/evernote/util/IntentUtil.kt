package com.evernote.util

import android.content.Intent

/** Reads the registration result broadcast. */
object IntentUtil {

    /** A result of a sign-up through OpenID (Google): it carries the "openid" extra. */
    @JvmStatic
    fun isOpenIdIntent(intent: Intent): Boolean = intent.getBooleanExtra("openid", false)

    /** The result asks for the "account exists" dialog rather than an inline error. */
    @JvmStatic
    fun shouldShowDialog(intent: Intent): Boolean = intent.getBooleanExtra("show_dialog", false)
}

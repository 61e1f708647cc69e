package com.obnevio.privacy

/** Told how the user answered the privacy dialog. */
interface PrivacyCallback {
    fun onAgreed()

    fun onDisagreed()
}

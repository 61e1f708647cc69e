package com.obnevio.privacy

/** Told how the user answered the privacy policy dialog of the landing screen. */
interface PrivacyPolicyListener {
    fun onAccepted()

    fun onRejected()
}

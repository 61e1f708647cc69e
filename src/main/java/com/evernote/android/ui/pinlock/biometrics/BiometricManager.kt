package com.evernote.android.ui.pinlock.biometrics

import io.reactivex.Observable

/** Biometric unlock of the PIN lock. */
interface BiometricManager {

    /** A step of an authentication as it goes. */
    interface AuthResult

    /** Whether the device can authenticate the user by biometrics. */
    fun supported(): Boolean

    /** Runs one authentication, reporting each step. */
    fun authenticate(): Observable<AuthResult>
}

package com.obnevio.ssologin

/** Gets the outcome of the single sign-on: the login token, and the state (0 is success). */
interface YxSsoCallback {
    fun callback(loginToken: String, state: Int)
}

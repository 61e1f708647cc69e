package com.evernote.android.ce.javascript.bridge

/**
 * One event from the page or the host of a [CeJsBridgeAdapter]: its [name] and its JSON [payload]
 * (null when it carries none).
 */
data class JsBridgeEvent(
        val name: String,
        val payload: String?
)

package com.evernote.android.ce.javascript.initializers

/** A snapshot of the real-time document and its version. */
data class SnapVersion(
        val snapShot: String,
        val version: String
)

package com.evernote.android.ce.javascript.initializers

/** Where the editor runs, as "accountType:deviceType". */
data class CommonEditorEnvironment(
        val environment: String
)

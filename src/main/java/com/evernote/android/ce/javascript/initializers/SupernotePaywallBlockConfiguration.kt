package com.evernote.android.ce.javascript.initializers

/** Whether a block ([code], such as "recording.mark") of the super note may be used. */
data class SupernotePaywallBlockConfiguration(
        val code: String? = null,
        val canUseModel: Boolean = false
)

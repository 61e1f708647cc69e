package com.evernote.android.ce.javascript.initializers

/** The blocks of the super note a service level may or may not use. */
data class SupernotePaywallData(
        val serviceLevel: Int = 0,
        val blockDataList: List<SupernotePaywallBlockConfiguration> = emptyList()
)

package com.evernote.android.ce.javascript.initializers

/** The super note paywall the editor applies: the blocks per service level, the account's level and its free trial state. */
data class SupernotePaywallInfo(
        val paywallData: List<SupernotePaywallData>,
        val serviceLevel: Int,
        val freeTrialStatus: Int
)

package com.evernote.android.ce.javascript.initializers

/** Who edits: the account's user, type, language, host and business, and what it may use. */
data class CommonEditorUserSettings(
        val userName: String?,
        val premiumType: Int,
        val locale: String?,
        val businessUrl: String,
        val accountType: String,
        val shardId: String,
        val evernoteHost: String?,
        val businessUserId: Int?,
        val isBusinessAdmin: Boolean,
        val isOcrEnabled: Boolean,
        val isOcrQuotaEnabled: Boolean,
        val verifiedUserName: String?,
        val isAutoNummberingEnabled: Boolean,
        val isAutoTaggingEnabled: Boolean
)

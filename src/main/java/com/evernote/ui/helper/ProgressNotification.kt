package com.evernote.ui.helper

import com.evernote.client.AbstractAccount

/**
 * One sync status of an account, as sync events report it and the account info keeps it.
 * [progress] is a percentage, -1 when unknown. [state]: 0 running, 1 failed, 2 done, 3 cancelled.
 * [lowMemory] tells that the device ran low on storage during the sync.
 */
data class ProgressNotification @JvmOverloads constructor(
    val account: AbstractAccount?,
    val progress: Int = -1,
    val state: Int = 0,
    val lowMemory: Boolean = false,
    val message: String? = null,
    val detail: String? = null,
    val flags: Int = 0
)

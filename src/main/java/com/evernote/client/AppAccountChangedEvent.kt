package com.evernote.client

/**
 * An event sent when the current account is changed.
 *
 * @param currentAccount The new current account.
 * @param shouldRefreshUI true if the UI should be refreshed.
 */
data class AppAccountChangedEvent(
    val currentAccount: AbstractAccount?,
    val shouldRefreshUI: Boolean
)

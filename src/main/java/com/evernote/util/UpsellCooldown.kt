package com.evernote.util

import com.evernote.PreferenceHelper
import com.evernote.client.AbstractAccount
import com.evernote.messages.MessageManager
import com.evernote.messages.MessageType

/**
 * How long the upsell dialogs wait before showing again: a number of sync sessions since the
 * last showing (its session count is kept in the preferences under a key), or a fixed time since
 * the last upsell dialog changed state.
 */
object UpsellCooldown {

    private const val SESSION_COOLDOWN = 5L
    private const val GLOBAL_COOLDOWN_MS = 24L * 60 * 60 * 1000

    /**
     * @param sessionCountKey the preference holding the session count of the last showing
     * @return whether enough sessions ran since then; true if none was stored
     */
    @JvmStatic
    fun hasElapsedSessionCooldown(account: AbstractAccount, sessionCountKey: String): Boolean {
        val lastShownAt = PreferenceHelper.getLong(sessionCountKey, -1L)
        return lastShownAt < 0 || account.syncEngine.sessionCount - lastShownAt >= SESSION_COOLDOWN
    }

    /**
     * @return whether a day has passed since the quota or search upsell last changed state
     */
    @JvmStatic
    fun isGlobalCooldownElapsed(): Boolean {
        val manager = MessageManager.getInstance()
        val last = maxOf(manager.getTimestamp(MessageType.MessageKey.QUOTA_UPSELL),
                manager.getTimestamp(MessageType.MessageKey.SEARCH_UPSELL))
        return System.currentTimeMillis() - last >= GLOBAL_COOLDOWN_MS
    }
}

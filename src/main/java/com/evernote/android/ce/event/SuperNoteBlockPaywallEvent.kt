package com.evernote.android.ce.event

/**
 * A super note block needs a subscription.
 */
data class SuperNoteBlockPaywallEvent(
        val code: String = ""
) : CeEvent()

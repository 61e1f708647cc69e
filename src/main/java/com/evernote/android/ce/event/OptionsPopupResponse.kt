package com.evernote.android.ce.event

/**
 * The option chosen in a popup the editor asked for.
 */
data class OptionsPopupResponse(
        val dialogId: String? = null,
        val optionId: String? = null
) : CeEvent()

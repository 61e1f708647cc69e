package com.evernote.android.ce.event

import com.evernote.android.ce.binding.OptionsPopupOption

/**
 * The page asks to show a popup of [options]; the chosen one goes back with [correlationId].
 */
data class OptionsPopupRequest(
        val correlationId: String? = null,
        val options: ArrayList<OptionsPopupOption>? = null
) : CeEvent()

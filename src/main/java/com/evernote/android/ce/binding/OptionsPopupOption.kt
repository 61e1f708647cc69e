package com.evernote.android.ce.binding

import java.io.Serializable

/**
 * One option of a popup the page asks for: the [id] sent back when chosen and the [title] shown.
 */
data class OptionsPopupOption(
        val id: String? = null,
        val title: String? = null
) : Serializable

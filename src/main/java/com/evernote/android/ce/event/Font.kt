package com.evernote.android.ce.event

/**
 * A cloud font offered to the editor.
 */
data class Font(
        val fontGuid: String = "",
        val url: String? = null,
        val name: String? = null,
        val hasPurchase: Boolean = false,
        val offline: Boolean = false,
        val userLimited: Boolean = false
) : CeEvent()

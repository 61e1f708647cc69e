package com.evernote.android.ce.event

import java.io.Serializable

/**
 * The page asks to show a confirm alert; the answer goes back with [dialogId].
 */
data class ConfirmAlertRequest(
        val dialogId: String? = null,
        val title: String? = null,
        val message: String? = null,
        val confirmText: String? = null,
        val cancelText: String? = null
) : CeEvent(), Serializable

package com.evernote.android.ce.event

import java.io.Serializable

/**
 * The editor asks to show a form dialog: its [title], the [fields] to fill in and the [buttons] to
 * answer with; the answer goes back with [dialogId].
 */
data class FormDialogRequest(
        val dialogId: String? = null,
        val title: String? = null,
        val fields: ArrayList<Field>? = null,
        val buttons: ArrayList<Button>? = null
) : CeEvent(), Serializable {

    /** A text field: its value comes back under [id]; [value] is what it holds at first. */
    data class Field(
            val id: String? = null,
            val label: String? = null,
            val placeholder: String? = null,
            val value: String? = null
    ) : Serializable

    /** A button of the dialog: the one pressed comes back by its [id]. */
    data class Button(
            val id: String? = null,
            val label: String? = null
    ) : Serializable
}

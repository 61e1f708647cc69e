package com.evernote.android.ce.event

/**
 * The editor asks to show a form dialog.
 */
class FormDialogRequest : CeEvent(), java.io.Serializable

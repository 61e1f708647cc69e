package com.evernote.android.ce.event

/**
 * The answer of a confirm alert the editor asked for.
 */
class ConfirmAlertResponse : CeEvent()

package com.evernote.android.ce.binding

/**
 * How the user answered a confirm alert: the confirming button, or cancel.
 */
enum class ConfirmAlertResult {
    CONFIRMED,
    CANCELED
}

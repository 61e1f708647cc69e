package com.evernote.ui.templates.gallery

/**
 * A fragment that may handle the back press of its activity: true when it did.
 */
fun interface BackPressedListener {
    fun onBackPressed(): Boolean
}

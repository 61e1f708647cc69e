package com.evernote.android.ce.binding

/**
 * Told which option the user chose in an options popup; [dialogId] is the id the page sent with
 * the popup request.
 */
fun interface OptionsPopupListener {
    fun onOptionsPopupSelected(dialogId: String, option: OptionsPopupOption)
}

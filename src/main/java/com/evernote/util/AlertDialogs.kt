package com.evernote.util

import android.content.Context
import com.evernote.ui.helper.ENAlertDialogBuilder

/** Alert dialogs in the app's own style. */
object AlertDialogs {

    /** A builder of an alert dialog shown over [context]. */
    @JvmStatic
    fun builder(context: Context?): ENAlertDialogBuilder = ENAlertDialogBuilder(context!!)
}

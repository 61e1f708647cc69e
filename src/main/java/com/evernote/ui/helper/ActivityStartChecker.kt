package com.evernote.ui.helper

import android.content.Context
import android.content.Intent

/** Tells whether an intent can be started: some activity must resolve it. */
object ActivityStartChecker {

    /** The request code and the for-result flag don't change the answer. */
    @JvmStatic
    fun canStartActivity(context: Context, requestCode: Int, forResult: Boolean, intent: Intent): Boolean =
        intent.resolveActivity(context.packageManager) != null
}

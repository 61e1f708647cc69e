package com.evernote.util

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import kotlin.coroutines.suspendCoroutine

/** A soft keyboard whose showing and hiding can be watched. */
interface KeyboardStateTracker {

    /** Whether the soft keyboard is shown now. */
    fun isShowing(): Boolean

    /** [listener] is told once, the next time the keyboard hides; null drops the one set. */
    fun setOnHiddenListener(listener: Runnable?)
}

/**
 * Hides the soft keyboard from [view]'s window and suspends until [keyboard] reports it hidden;
 * returns at once when it isn't shown.
 */
suspend fun awaitKeyboardHidden(keyboard: KeyboardStateTracker, view: View) {
    (view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(view.windowToken, 0)
    if (!keyboard.isShowing()) return
    suspendCoroutine<Boolean> { cont -> keyboard.setOnHiddenListener(HideKeyboardCallback(cont)) }
}

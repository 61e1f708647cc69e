package com.evernote.util

import android.app.Activity
import android.view.View

/**
 * A [SoftInputHelper] that also keeps a target view (a bottom sheet, a bar) above the keyboard:
 * while the keyboard shows, the target's bottom padding is the keyboard's height.
 */
class KeyboardStateHelper(activity: Activity) : SoftInputHelper(activity) {

    private var target: View? = null
    private var targetPadding = 0

    /** Makes [view] the target, giving the former one its padding back; null leaves none. */
    fun setTarget(view: View?) {
        target?.let { it.setPadding(it.paddingLeft, it.paddingTop, it.paddingRight, targetPadding) }
        target = view
        if (view != null) {
            targetPadding = view.paddingBottom
            onKeyboardChanged(keyboardHeight)
        }
    }

    override fun onKeyboardChanged(height: Int) {
        target?.let { it.setPadding(it.paddingLeft, it.paddingTop, it.paddingRight, targetPadding + height) }
    }

    override fun release() {
        setTarget(null)
        super.release()
    }
}

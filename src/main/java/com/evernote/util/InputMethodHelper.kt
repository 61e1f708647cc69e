/*
 * Hides the soft keyboard through the system input method service, with a suspending variant that
 * waits for a KeyboardStateTracker to report the keyboard hidden. A separate static setter assigns
 * a camera experiment to a service.
 */
package com.evernote.util

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import com.evernote.client.gtm.tests.MultiShotCameraTest
import injector.FieldInjector
import kotlin.coroutines.suspendCoroutine

open class InputMethodHelper : FieldInjector {
    companion object {

        @JvmStatic
        suspend fun hideKeyboardSuspend(keyboard: KeyboardStateTracker, view: View): Boolean {
            hideKeyboard(view)
            // When the tracker already reports no keyboard, this returns false without suspending,
            // so the caller does not wait for a hide event.
            if (!keyboard.isShowing()) {
                return false
            }
            // Suspends until HideKeyboardCallback resumes cont, so the returned Boolean is
            // whatever that callback supplies.
            return suspendCoroutine { cont ->
                keyboard.setOnHiddenListener(HideKeyboardCallback(cont))
            }
        }

        @JvmStatic
        fun hideKeyboard(view: View) {
            val inputMethodManager = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // A flags value of 0 requests the hide with no extra hide flags.
            inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
        }


        @JvmStatic
        fun setServiceExperiment(service: MultiShotCameraService, experiment: MultiShotCameraTest) {
            service.multiShotCameraTest = experiment
        }
    }
}

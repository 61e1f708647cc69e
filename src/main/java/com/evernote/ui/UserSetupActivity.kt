package com.evernote.ui

import android.os.Bundle
import androidx.fragment.app.FragmentManager
import com.evernote.ui.password.SetPasswordDialogFragment

/** Opened from the set-password card: shows the set-password dialog for the account and closes with it. */
class UserSetupActivity : EvernoteFragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportFragmentManager.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
            override fun onFragmentDestroyed(fm: FragmentManager, f: androidx.fragment.app.Fragment) {
                if (f is SetPasswordDialogFragment) finish()
            }
        }, false)
        if (savedInstanceState == null) {
            // Mode 1 when the account already has a password, otherwise mode 2 (as the note list asks).
            val dialog = SetPasswordDialogFragment()
            dialog.arguments = Bundle().apply { putInt("mode", if (account.info().hasPassword()) 1 else 2) }
            showDialogFragment(dialog)
        }
    }
}

/*
 * Key listener that submits the login form on Enter or D-pad center.
 */
package com.evernote.ui.landing;

import android.view.KeyEvent;
import android.view.View;

/*package*/ class LoginEnterKeyListener implements View.OnKeyListener {

    final LoginFragment fragment;

    LoginEnterKeyListener(final LoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_DPAD_CENTER && keyCode != KeyEvent.KEYCODE_ENTER) {
            return false;
        }

        // Both the down and the up events of these keys are consumed, but only the down event
        // submits, so one press submits once.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            fragment.submitLogin();
        }
        return true;
    }
}

/*
 * Submits the registration form when the Enter key is released.
 */
package com.evernote.ui.landing;

import android.view.KeyEvent;
import android.view.View;

class RegistrationEnterKeyListener implements View.OnKeyListener {

    final RegistrationFragment fragment;

    RegistrationEnterKeyListener(final RegistrationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        // Only the up event is consumed; the Enter down event returns false and passes on to other
        // handlers.
        if (KeyEvent.KEYCODE_ENTER == keyCode && keyEvent.getAction() == KeyEvent.ACTION_UP) {
            fragment.submit2();
            return true;
        }
        return false;
    }

}

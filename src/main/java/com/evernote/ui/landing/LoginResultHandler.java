/*
 * Declares one callback that handles a login result intent and returns a boolean.
 */
package com.evernote.ui.landing;

import android.content.Intent;

public interface LoginResultHandler {

    boolean handleLoginResult(Intent data);

}

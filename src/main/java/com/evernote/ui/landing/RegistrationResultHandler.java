/*
 * Declares callbacks for the registration URL result intent and the registration result intent.
 */
package com.evernote.ui.landing;

import android.content.Intent;

public interface RegistrationResultHandler {

    boolean handleRegistrationUrlsResult(Intent data);

    boolean handleRegistrationResult(Intent data);

}

/*
 * Declares one callback that handles a captcha result intent and returns a boolean.
 */
package com.evernote.ui.landing;

import android.content.Intent;

public interface CaptchaResultHandler {

    boolean handleCaptchaResult(Intent data);

}

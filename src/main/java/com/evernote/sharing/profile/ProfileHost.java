/*
 * Contract for an object that gives its host Activity and can hide a progress indicator.
 */
package com.evernote.sharing.profile;

import android.app.Activity;

public interface ProfileHost {
    Activity getHostActivity();

    void hideProgress();
}

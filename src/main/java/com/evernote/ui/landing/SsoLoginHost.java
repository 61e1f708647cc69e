/*
 * Declares what an activity offers SSO login fragments: login, logout and password-reset actions,
 * and access to the Google API client. It also covers the network error check, the progress
 * dialog, fragment switching, and the tags for the registration and login fragments.
 */
package com.evernote.ui.landing;

import com.evernote.client.NoteStoreClient;
import com.google.android.gms.common.api.GoogleApiClient;

public interface SsoLoginHost {

    boolean launchResetPasswordWebActivity(String email, String name, int requestCode);

    void logoutAction();

    void loginAction(NoteStoreClient.LoginParams params);

    GoogleApiClient getGoogleApiClient();

    void setCurrentFragment(BaseAuthFragment fragment);

    boolean showErrorIfNoNetwork(int message);

    boolean showFragment(String name);

    void resetPasswordAction(String name, String email);

    void showGenericProgressDialog();

    void hideGenericProgressDialog();

    void exitActivityOnSuccessfulLogin();

    String getRegistrationTag();

    String getLoginTag();

}

package com.evernote.ui.landing;

import android.view.View;
import android.widget.EditText;

/**
 * The single sign-on page of the landing screen: its sign-in button starts the SSO login of the
 * host (SsoLoginClickListener) and its close button dismisses it (SsoDismissClickListener).
 */
public class SSOLoginFragment extends AuthDialogFragment<LandingActivityV7> {

    @Override
    public int getDialogId() {
        return 0;
    }

    /** The page's root view, where the forgot-password messages show. */
    View rootView;

    /** The field the account name or e-mail is typed in. */
    EditText usernameInput;

    /** Opens the host's reset-password page for the account found by name or by e-mail. */
    void handleForgotPassword(String name, String email) {
        mActivity.resetPasswordAction(name, email);
    }

    /** Hands the sign-in to the host's SSO login. */
    void startSsoLogin() {
        mActivity.startYxSsoLogin();
    }
}

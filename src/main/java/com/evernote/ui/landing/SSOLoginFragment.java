package com.evernote.ui.landing;

/**
 * The single sign-on page of the landing screen: its sign-in button starts the SSO login of the
 * host (SsoLoginClickListener) and its close button dismisses it (SsoDismissClickListener).
 */
public class SSOLoginFragment extends AuthDialogFragment<LandingActivityV7> {

    @Override
    public int getDialogId() {
        return 0;
    }

    /** Hands the sign-in to the host's SSO login. */
    void startSsoLogin() {
        mActivity.startYxSsoLogin();
    }
}

/*
 * On a forgot-password tap, logs an analytics event, then looks up the account typed in the
 * username field and routes the outcome. A found account goes to the fragment's forgot-password
 * handler with its name and email. An error, an unreachable network and an invalid account each
 * show a message in the fragment's root view.
 */
package com.evernote.ui.landing;

import android.view.View;

import androidx.annotation.Nullable;

import com.evernote.client.tracker.Tracker;
import com.evernote.util.AccountLookup;
import com.evernote.util.AnimationHelper;
import com.obnevio.eldaren.R;

class ForgotPasswordClickListener implements View.OnClickListener {
    final SSOLoginFragment fragment;

    ForgotPasswordClickListener(SSOLoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Tracker.trackEvent("account",
                "bind_accounts", "google_openid_forgot_password", null);

        final AccountLookup.LookupCallback callback = new AccountLookup.LookupCallback() {
            @Override
            public void onAccountFound(@Nullable final String name, @Nullable final String email) {
                // Name and email may be null; the fragment's handler receives them as given.
                fragment.handleForgotPassword(name, email);
            }

            @Override
            public void onError() {
                AnimationHelper.showMessage(fragment.rootView, R.string.unknown_error, 0);
            }

            @Override
            public void onNetworkUnreachable() {
                AnimationHelper.showMessage(fragment.rootView, R.string.network_is_unreachable, 0);
            }

            @Override
            public void onInvalidAccount() {
                // Joins the two strings with a single space and shows them as a snackbar with no
                // action.
                final String errorMsg = fragment.mActivity.getString(R.string.invalid_username_or_email) +
                        " " +
                        fragment.mActivity.getString(R.string.please_try_again);
                AnimationHelper.showSnackbar(fragment.rootView, errorMsg, null, null, 0);
            }
        };
        // The field text is passed as typed, so an empty field still starts a lookup.
        AccountLookup.lookup(fragment.usernameInput.getText().toString(), callback);
    }
}

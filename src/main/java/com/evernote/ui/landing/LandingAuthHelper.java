/*
 * Static helpers that decide whether an account must sign in again and, if so, open the landing
 * activity in reauth mode. launchAuthFromIntent resolves the account carried by an intent and then
 * defers to launchAuthActivityIfNeeded, which does the token check and the launch. The other
 * helpers report a missing active account with a toast and check whether the current account has
 * lost its token.
 */
package com.evernote.ui.landing;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.Pref;
import com.evernote.client.AbstractAccount;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.ui.helper.LoginStateHelper;
import com.evernote.util.ServiceLocator;
import com.evernote.util.ToastUtils;
import com.obnevio.eldaren.R;
import logging.TaggedLogger;
import text2.LogFormat;

public class LandingAuthHelper {

    public static final int NO_FLAGS = 0;
    protected static final TaggedLogger LOG = TaggedLogger.forClass(LandingAuthHelper.class);

    /**
     * Returns true only when it started the landing activity. It returns false for a null context,
     * or when the account still holds a token and no reauth is flagged.
     */
    public static boolean launchAuthActivityIfNeeded(@Nullable final Context context, @Nullable final AbstractAccount account) {
        if (context == null) {
            LOG.warnWithThrowable("launchAuthActivityIfNeeded - context is null; aborting and returning false", null);
            return false;
        }

        // Reauth is needed when the account has neither an auth token nor a secondary token, or
        // when the login state requires it regardless of the account; a null account can reach the
        // launch only through that second condition.
        if ((account != null && TextUtils.isEmpty(account.getAccountInfo().getAuthToken()) && TextUtils.isEmpty(account.getAccountInfo().getSecondaryToken())) || LoginStateHelper.getInstance().isReauthRequired()) {
            LOG.debugWithThrowable("OnCreate::No auth token found but user was loggedin", null);
            Intent launchIntent = new Intent(context, LandingActivityV7.class);
            launchIntent.putExtra("reauth", true);
            if (account != null) {
                launchIntent.putExtra("EXTRA_PREFILL_USERNAME", account.getAccountInfo().getUsername());
            }
            // NEW_TASK is needed because the context may be a non-activity context, such as the
            // application context.
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(launchIntent);
            return true;
        }
        return false;
    }

    public static boolean launchAuthFromIntent(final EvernoteFragmentActivity activity, Intent intent) {
        AbstractAccount abstractAccount = ServiceLocator.accountManager().getAccountFromIntent(intent);
        // Comparing user ids limits this to the activity's current account, so an unresolved or
        // different account returns false without launching anything.
        if (abstractAccount == null || abstractAccount.getUserId() != activity.getAccount().getUserId()) {
            return false;
        }
        return launchAuthActivityIfNeeded(activity, abstractAccount);
    }

    public static void showActiveAccountNotFoundToastIfEligible(@NonNull String reason) {
        // A non-empty persisted logged-out list means the missing account follows a logout, so
        // only a log line is written and no toast is shown.
        if (!Pref.PERSISTED_LOGGED_OUT_USERS.value().isEmpty()) {
            LogFormat.logMessage("showActiveAccountNotFoundToastIfEligible/", reason, " - PERSISTED_LOGGED_OUT_USERS is not empty; user logged out somehow", LOG, null);
            return;
        }
        LogFormat.logMessage("showActiveAccountNotFoundToastIfEligible/", reason, " PERSISTED_LOGGED_OUT_USERS is empty", LOG, null);
        ToastUtils.showWithGravity(R.string.active_account_not_found, 0, 0);
    }

    /**
     * True only for a valid current account that has lost its auth token but still has an account
     * identifier; an invalid account returns false before any token is read.
     */
    public static boolean isAuthTokenMissing() {
        AbstractAccount acct = ServiceLocator.accountManager().getAccount();
        // The account identifier serves as the login identifier (the account info holds no other).
        return acct.isValid()
                && TextUtils.isEmpty(acct.getAccountInfo().getAuthToken())
                && !TextUtils.isEmpty(acct.getAccountInfo().getAccountIdentifier());
    }
}

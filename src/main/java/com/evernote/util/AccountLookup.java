package com.evernote.util;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.ui.helper.ScreenUtils;

/**
 * Finds which account a sign-in entry names: an e-mail address or an account name. The user store
 * has no call that looks an account up, so the entry is sorted here and the service's
 * reset-password page (which the found name or e-mail is handed to) checks it.
 */
public final class AccountLookup {

    private AccountLookup() {
    }

    /** Hears the outcome of one {@link #lookup}; exactly one method is called. */
    public interface LookupCallback {
        /** The entry names an account: by name (email null) or by e-mail (name null). */
        void onAccountFound(@Nullable String name, @Nullable String email);

        /** The lookup failed for another reason. */
        void onError();

        void onNetworkUnreachable();

        /** The entry is empty, or neither a valid e-mail address nor an account name. */
        void onInvalidAccount();
    }

    /** Looks up the account that entry (a name or an e-mail address) names, and tells callback. */
    public static void lookup(@Nullable String entry, LookupCallback callback) {
        String text = entry == null ? "" : entry.trim();
        if (TextUtils.isEmpty(text) || text.contains(" ")) {
            callback.onInvalidAccount();
            return;
        }
        if (ScreenUtils.isNetworkUnreachable(Evernote.getAppContext())) {
            callback.onNetworkUnreachable();
            return;
        }
        if (text.indexOf('@') < 0) {
            callback.onAccountFound(text, null);
        } else if (StringUtils.isValidEmail(text)) {
            callback.onAccountFound(null, text);
        } else {
            callback.onInvalidAccount();
        }
    }
}

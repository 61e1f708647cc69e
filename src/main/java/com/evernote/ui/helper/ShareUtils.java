package com.evernote.ui.helper;

import android.app.Activity;

import com.evernote.client.AbstractAccount;

/**
 * Sharing helpers bound to one screen and the account it shares from.
 */
public class ShareUtils {
    public final Activity activity;
    public final AbstractAccount account;

    public ShareUtils(Activity activity, AbstractAccount account) {
        this.activity = activity;
        this.account = account;
    }
}

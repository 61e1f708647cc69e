package com.evernote.ui;

import android.app.Activity;

import com.evernote.client.AbstractAccount;

/**
 * What an upgrade button needs: the screen the tier carousel starts from (null once it is gone) and
 * the account it upgrades.
 */
public class TierUpsellHost {
    public final Activity activity;
    public final AbstractAccount account;

    public TierUpsellHost(Activity activity, AbstractAccount account) {
        this.activity = activity;
        this.account = account;
    }
}

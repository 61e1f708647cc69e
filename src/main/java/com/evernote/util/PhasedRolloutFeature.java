package com.evernote.util;

import android.content.Context;

import com.evernote.client.AbstractAccount;

/**
 * Features rolled out to a share of the users in phases. A user takes part when their user id,
 * modulo 100, falls below the feature's share in percent.
 */
public enum PhasedRolloutFeature {
    // rolled out to every user
    DAY_7_REENGAGEMENT(100);

    private final int percent;

    PhasedRolloutFeature(int percent) {
        this.percent = percent;
    }

    /** Whether the account's user is within this feature's rollout share. */
    public boolean eligibleToProceed(Context context, AbstractAccount account) {
        return account.getAccountInfo().getUserId() % 100 < percent;
    }
}

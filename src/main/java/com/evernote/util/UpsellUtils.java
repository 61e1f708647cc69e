package com.evernote.util;

import com.evernote.client.AbstractAccount;

/**
 * Whether an upgrade offer may be shown in the lists (the search results' doc-search offer, which
 * upgrades to PRO).
 */
public class UpsellUtils {

    /** The outcome of the last isUpsellAvailable check: 1 available, 0 not. */
    public static int upsellState;

    /** True when the current account is below PRO, so the PRO upgrade can be offered. */
    public static boolean isUpsellAvailable() {
        AbstractAccount account = ServiceLocator.accountManager().getAccount();
        boolean available = account != null && !account.accountInfo().isProOrHigher();
        upsellState = available ? 1 : 0;
        return available;
    }
}

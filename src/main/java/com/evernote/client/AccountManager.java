package com.evernote.client;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.PreferenceHelper;
import com.evernote.android.job.util.support.PersistableBundleCompat;
import com.evernote.util.ServiceLocator;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the accounts of this process and the one that is active. An account travels in intents and
 * bundles as its user id under EXTRA_ACCOUNT_ID. With no account added, the account getters return a
 * placeholder: the no-op account info's account, invalid and never ready to sync. The user ids of the
 * accounts and of the active one are kept in the package preferences, so the next process starts
 * with the same accounts (each account's own info lies in the preferences named by its user id).
 */
public class AccountManager {

    public static final String EXTRA_ACCOUNT_ID = "EXTRA_ACCOUNT_ID";
    private static final String PREF_ACCOUNT_IDS = "account_ids";
    private static final String PREF_ACTIVE_ACCOUNT_ID = "active_account_id";

    private final List<AbstractAccount> accounts = new CopyOnWriteArrayList<>();
    private final AbstractAccount noAccount = NoOpAccountInfo.INSTANCE.getAccount();
    @Nullable
    private volatile AbstractAccount activeAccount;
    private final io.reactivex.subjects.Subject<AppAccountChangedEvent> accountChanges =
            io.reactivex.subjects.PublishSubject.<AppAccountChangedEvent>create().toSerialized();

    /** Takes up the accounts, and the active one, that the last process stored. */
    public AccountManager() {
        noAccount.invalidate();
        for (String userId : prefs().getStringSet(PREF_ACCOUNT_IDS, Collections.<String>emptySet())) {
            accounts.add(UserAccountInfo.newAccount(Integer.parseInt(userId)));
        }
        activeAccount = getAccount(prefs().getInt(PREF_ACTIVE_ACCOUNT_ID, 0));
    }

    private static SharedPreferences prefs() {
        return PreferenceHelper.getPackagePreferences(Evernote.getAppContext());
    }

    private void storeAccounts() {
        Set<String> userIds = new HashSet<>();
        for (AbstractAccount account : accounts) {
            userIds.add(String.valueOf(account.getUserId()));
        }
        prefs().edit().putStringSet(PREF_ACCOUNT_IDS, userIds).putInt(PREF_ACTIVE_ACCOUNT_ID, getAccount().getUserId()).apply();
    }

    public void addAccount(@NonNull AbstractAccount account) {
        if (!accounts.contains(account)) {
            accounts.add(account);
        }
        if (activeAccount == null) {
            activeAccount = account;
        }
        storeAccounts();
    }

    public void removeAccount(@NonNull AbstractAccount account) {
        accounts.remove(account);
        if (account.equals(activeAccount)) {
            if (accounts.isEmpty()) {
                activeAccount = null;
            } else {
                setActiveAccount(accounts.get(0));
            }
        }
        storeAccounts();
    }

    public void setActiveAccount(@Nullable AbstractAccount account) {
        if (account != null && account != noAccount) {
            AbstractAccount previous = activeAccount;
            activeAccount = account;
            addAccount(account);
            if (!account.equals(previous)) {
                // The account's files, its database among them, lie under the data path.
                try {
                    ServiceLocator.file().initDataPath(true, account);
                } catch (FileNotFoundException e) {
                    throw new IllegalStateException(e);
                }
                accountChanges.onNext(new AppAccountChangedEvent(account, true));
            }
        }
    }

    /** An event each time another account becomes the active one. */
    public io.reactivex.Observable<AppAccountChangedEvent> observeAccountChanges() {
        return accountChanges;
    }

    /**
     * Re-reads every account's stored info, for a process whose start was forked from another
     * (what this process holds may be older than what the other one stored).
     */
    public void reinitialize() {
        for (AbstractAccount account : accounts) {
            account.getAccountInfo().refresh();
        }
    }

    @NonNull
    public AbstractAccount getAccount() {
        AbstractAccount account = activeAccount;
        return account != null ? account : noAccount;
    }

    @NonNull
    public AppAccountInfo getInfo() {
        return getAccount().getAccountInfo();
    }

    /**
     * @return the account with this user id, or null
     */
    @Nullable
    public AbstractAccount getAccount(int userId) {
        for (AbstractAccount account : accounts) {
            if (account.getUserId() == userId) {
                return account;
            }
        }
        return null;
    }

    public boolean isLoggedIn() {
        return activeAccount != null;
    }

    public boolean hasAccounts() {
        return !accounts.isEmpty();
    }

    public int getAccountCount() {
        return accounts.size();
    }

    public boolean hasMultipleAccounts() {
        return accounts.size() > 1;
    }

    /**
     * @return the preference key suffix of the active account: its user id
     */
    @NonNull
    public String getAccountSuffix() {
        return String.valueOf(getAccount().getUserId());
    }

    @NonNull
    public List<AbstractAccount> getAccounts() {
        return getAccounts(false);
    }

    /**
     * @param includeInvalid whether deactivated accounts are listed too
     */
    @NonNull
    public List<AbstractAccount> getAccounts(boolean includeInvalid) {
        List<AbstractAccount> result = new ArrayList<>();
        for (AbstractAccount account : accounts) {
            if (includeInvalid || !account.isInvalid()) {
                result.add(account);
            }
        }
        return result;
    }

    @NonNull
    public List<AbstractAccount> getAllAccounts() {
        return getAccounts(true);
    }

    /**
     * @return the account named by the intent's EXTRA_ACCOUNT_ID, else the active account
     */
    @NonNull
    public AbstractAccount getAccountFromIntent(@Nullable Intent intent) {
        return getAccountFromBundle(intent != null ? intent.getExtras() : null);
    }

    @NonNull
    public AbstractAccount getAccountFromBundle(@Nullable Bundle bundle) {
        if (bundle != null && bundle.containsKey(EXTRA_ACCOUNT_ID)) {
            AbstractAccount account = getAccount(bundle.getInt(EXTRA_ACCOUNT_ID, 0));
            if (account != null) {
                return account;
            }
        }
        return getAccount();
    }

    @Nullable
    public AbstractAccount getAccountFromExtras(@NonNull PersistableBundleCompat extras) {
        return getAccount(extras.getInt(EXTRA_ACCOUNT_ID, 0));
    }

    @NonNull
    public AbstractAccount resolveAccount(@Nullable AbstractAccount account) {
        return account != null ? account : getAccount();
    }

    @NonNull
    public Intent putAccountInIntent(@NonNull Intent intent, @Nullable AbstractAccount account) {
        return intent.putExtra(EXTRA_ACCOUNT_ID, resolveAccount(account).getUserId());
    }

    @NonNull
    public Bundle putAccount(@NonNull Bundle bundle, @Nullable AbstractAccount account) {
        bundle.putInt(EXTRA_ACCOUNT_ID, resolveAccount(account).getUserId());
        return bundle;
    }

    @NonNull
    public PersistableBundleCompat putAccountToExtras(@NonNull PersistableBundleCompat extras, @Nullable AbstractAccount account) {
        extras.putInt(EXTRA_ACCOUNT_ID, resolveAccount(account).getUserId());
        return extras;
    }

    /**
     * @return true if the intent names no account, or another account than the given one
     */
    public boolean needsAccountInIntent(@Nullable Intent intent, @Nullable AbstractAccount account) {
        return intent != null && !isIntentForAccount(intent, account);
    }

    public boolean isIntentForAccount(@Nullable Intent intent, @Nullable AbstractAccount account) {
        return intent != null && account != null && intent.hasExtra(EXTRA_ACCOUNT_ID)
                && intent.getIntExtra(EXTRA_ACCOUNT_ID, 0) == account.getUserId();
    }
}

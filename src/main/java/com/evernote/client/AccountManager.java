package com.evernote.client;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.android.job.util.support.PersistableBundleCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the accounts of this process and the one that is active. An account travels in intents and
 * bundles as its user id under EXTRA_ACCOUNT_ID. With no account added, the account getters return a
 * placeholder built on the no-op account info, which is never ready to sync.
 */
public class AccountManager {

    public static final String EXTRA_ACCOUNT_ID = "EXTRA_ACCOUNT_ID";

    private final List<AbstractAccount> accounts = new CopyOnWriteArrayList<>();
    private final AbstractAccount noAccount = new InfoAccount(NoOpAccountInfo.INSTANCE, false);
    @Nullable
    private volatile AbstractAccount activeAccount;
    private final io.reactivex.subjects.Subject<AppAccountChangedEvent> accountChanges =
            io.reactivex.subjects.PublishSubject.<AppAccountChangedEvent>create().toSerialized();

    public void addAccount(@NonNull AbstractAccount account) {
        if (!accounts.contains(account)) {
            accounts.add(account);
        }
        if (activeAccount == null) {
            activeAccount = account;
        }
    }

    public void removeAccount(@NonNull AbstractAccount account) {
        accounts.remove(account);
        if (account.equals(activeAccount)) {
            activeAccount = accounts.isEmpty() ? null : accounts.get(0);
        }
    }

    public void setActiveAccount(@Nullable AbstractAccount account) {
        if (account != null && account != noAccount) {
            AbstractAccount previous = activeAccount;
            addAccount(account);
            activeAccount = account;
            if (!account.equals(previous)) {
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

    public void switchTo(@Nullable AbstractAccount account) {
        setActiveAccount(account);
    }

    @NonNull
    public AbstractAccount getAccount() {
        AbstractAccount account = activeAccount;
        return account != null ? account : noAccount;
    }

    @NonNull
    public AbstractAccount getCurrentAccount() {
        return getAccount();
    }

    @NonNull
    public AbstractAccount currentAccount() {
        return getAccount();
    }

    @NonNull
    public AbstractAccount current() {
        return getAccount();
    }

    @NonNull
    public AbstractAccount account() {
        return getAccount();
    }

    @NonNull
    public AbstractAccount getActiveAccount() {
        return getAccount();
    }

    @NonNull
    public AbstractAccount getActive() {
        return getAccount();
    }

    @NonNull
    public AbstractAccount getDefaultAccount() {
        return getAccount();
    }

    @NonNull
    public AbstractAccount getAccountType() {
        return getAccount();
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

    @Nullable
    public AbstractAccount getAccountById(int userId) {
        return getAccount(userId);
    }

    @Nullable
    public AbstractAccount getAccountByUserId(int userId) {
        return getAccount(userId);
    }

    @Nullable
    public AbstractAccount getAccountByKey(int userId) {
        return getAccount(userId);
    }

    public boolean isLoggedIn() {
        return activeAccount != null;
    }

    public boolean hasActiveAccount() {
        return isLoggedIn();
    }

    public boolean hasAccount() {
        return isLoggedIn();
    }

    public boolean hasAccounts() {
        return !accounts.isEmpty();
    }

    public boolean hasAnyAccount() {
        return hasAccounts();
    }

    public boolean hasLoggedInAccount() {
        return isLoggedIn();
    }

    public boolean isAnyAccountLoggedIn() {
        return hasAccounts();
    }

    public boolean hasAccountManager() {
        return isLoggedIn();
    }

    public int getAccountCount() {
        return accounts.size();
    }

    public boolean hasMultipleAccounts() {
        return accounts.size() > 1;
    }

    public boolean isMultiAccount() {
        return hasMultipleAccounts();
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
    public List<AbstractAccount> accounts() {
        return getAccounts();
    }

    @NonNull
    public List<AbstractAccount> getAllAccounts() {
        return getAccounts(true);
    }

    @NonNull
    public List<AbstractAccount> getAccountList(boolean includeInvalid) {
        return getAccounts(includeInvalid);
    }

    /**
     * @return the account named by the intent's EXTRA_ACCOUNT_ID, else the active account
     */
    @NonNull
    public AbstractAccount getAccountFromIntent(@Nullable Intent intent) {
        return getAccountFromBundle(intent != null ? intent.getExtras() : null);
    }

    @NonNull
    public AbstractAccount getAccount(@Nullable Intent intent) {
        return getAccountFromIntent(intent);
    }

    @NonNull
    public AbstractAccount getAccountFor(@Nullable Intent intent) {
        return getAccountFromIntent(intent);
    }

    @NonNull
    public AbstractAccount accountFor(@Nullable Intent intent) {
        return getAccountFromIntent(intent);
    }

    @NonNull
    public AbstractAccount getAccountFromIntentOrDefault(@Nullable Intent intent) {
        return getAccountFromIntent(intent);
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

    @NonNull
    public AbstractAccount getAccountFromExtras(@Nullable Bundle extras) {
        return getAccountFromBundle(extras);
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
    public Intent putAccount(@NonNull Intent intent, @Nullable AbstractAccount account) {
        return putAccountInIntent(intent, account);
    }

    @NonNull
    public Intent putAccountExtra(@NonNull Intent intent, @Nullable AbstractAccount account) {
        return putAccountInIntent(intent, account);
    }

    @NonNull
    public Intent setAccountExtra(@NonNull Intent intent, @Nullable AbstractAccount account) {
        return putAccountInIntent(intent, account);
    }

    @NonNull
    public Intent setAccountInIntent(@NonNull Intent intent, @Nullable AbstractAccount account) {
        return putAccountInIntent(intent, account);
    }

    @NonNull
    public Intent addAccountToIntent(@NonNull Intent intent, @Nullable AbstractAccount account) {
        return putAccountInIntent(intent, account);
    }

    @NonNull
    public Intent addAccountExtra(@NonNull Intent intent, @Nullable AbstractAccount account) {
        return putAccountInIntent(intent, account);
    }

    @NonNull
    public Intent attachAccountTo(@NonNull Intent intent, @Nullable AbstractAccount account) {
        return putAccountInIntent(intent, account);
    }

    @NonNull
    public Intent putAccountInfo(@NonNull Intent intent, @Nullable AbstractAccount account) {
        return putAccountInIntent(intent, account);
    }

    @NonNull
    public Bundle putAccount(@NonNull Bundle bundle, @Nullable AbstractAccount account) {
        bundle.putInt(EXTRA_ACCOUNT_ID, resolveAccount(account).getUserId());
        return bundle;
    }

    @NonNull
    public Bundle putAccountInBundle(@NonNull Bundle bundle, @Nullable AbstractAccount account) {
        return putAccount(bundle, account);
    }

    @NonNull
    public Bundle putAccountToExtras(@NonNull Bundle bundle, @Nullable AbstractAccount account) {
        return putAccount(bundle, account);
    }

    @NonNull
    public PersistableBundleCompat putAccountToExtras(@NonNull PersistableBundleCompat extras, @Nullable AbstractAccount account) {
        extras.putInt(EXTRA_ACCOUNT_ID, resolveAccount(account).getUserId());
        return extras;
    }

    @NonNull
    public Bundle addAccountToBundle(@NonNull Bundle bundle, @Nullable AbstractAccount account) {
        return putAccount(bundle, account);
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

/*
 * Adapts an existing AbstractAccount to the InfoAccount factory methods by having every create
 * method, getPreferences and invalidate forward to the wrapped account's matching getter or
 * method. The delegate builds none of these objects itself and returns whatever the wrapped
 * account hands back. It is seeded with the wrapped account's AppAccountInfo, so InfoAccount's own
 * database and preferences code never runs through this class, because each of those hooks is
 * overridden here too.
 */
package com.evernote.client;

import android.content.SharedPreferences;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.annotation.NonNull;

import com.evernote.billing.BillingUtil;
import com.evernote.database.dao.DaoCache;
import com.evernote.database.dao.NoteDaoCache;
import com.evernote.messaging.MessageAddressFormatter;
import com.evernote.provider.ProviderHelper;
import com.evernote.provider.NoteQueryHelper;
import com.evernote.provider.SearchHelper;
import com.evernote.ui.avatar.AvatarImageFetcher;
import com.evernote.ui.helper.NoteAttributeStore;
import com.evernote.util.ConnectionHelper;
import com.evernote.util.SyncEngine;

import java.io.IOException;

import actions.Actions;
import status.NoteCache;
import storage.WriteHelper;
import status.SyncStateCache;
import options.SyncOptions;

/**
 * Every factory hook InfoAccount exposes is overridden, including the database and preferences
 * hooks that InfoAccount implements itself, so all state comes from the wrapped account.
 */
final class AccountDelegate extends InfoAccount {

    /**
     * The single source for every object this delegate returns; it is set once in the constructor
     * and never replaced.
     */
    private final AbstractAccount account;

    AccountDelegate(@NonNull AbstractAccount account, boolean onlyFromCache) {
        // Passes onlyFromCache through to InfoAccount's two-argument constructor, which uses the
        // info's accountType and always passes true as its third argument.
        super(account.getAccountInfo(), onlyFromCache);
        this.account = account;
    }

    @NonNull
    @Override
    protected AppAccountInfo createAccountInfo() {
        return account.getAccountInfo();
    }

    @Override
    protected SyncStatus createSyncStatus() {
        return account.getSyncStatus();
    }

    @Override
    protected AvatarImageFetcher createAvatarImageFetcher() {
        return account.getAvatarImageFetcher();
    }

    @Override
    protected BillingUtil createBillingUtil() {
        return account.getBillingUtil();
    }

    @NonNull
    @Override
    protected SQLiteOpenHelper createSqliteHelper() throws IOException {
        return account.getDatabase();
    }

    @NonNull
    @Override
    protected NoteCache createNoteCache() {
        return account.getNoteCache();
    }

    @Override
    protected AccountNoteStore createNoteStore() {
        return account.getNoteStore();
    }

    @NonNull
    @Override
    protected ProviderHelper createProviderHelper() {
        // Getters are paired by return type rather than by name: the ProviderHelper comes from
        // getLinkedProvider, and below the formatter comes from getMessagingIndex and the Actions
        // from getActions.
        return account.getLinkedProvider();
    }

    @Override
    protected MessageAddressFormatter createMessageAddressFormatter() {
        return account.getMessagingIndex();
    }

    @NonNull
    @Override
    protected Actions createBusinessProvider() {
        return account.getActions();
    }

    @NonNull
    @Override
    protected NoteAttributeStore createHelperSet() {
        return account.getHelperSet();
    }

    @NonNull
    @Override
    protected SQLiteOpenHelper createSecondarySqliteHelper() throws IOException {
        // Any IOException from the wrapped account's secondary database propagates to the caller
        // unchanged, the same as for the primary database above.
        return account.getSecondaryDatabase();
    }

    @NonNull
    @Override
    protected NoteQueryHelper createProviderFactory() {
        return account.getProviderFactory();
    }

    @NonNull
    @Override
    protected SyncOptions createSyncOptions() {
        return account.getSyncOptions();
    }

    @NonNull
    @Override
    protected SearchHelper createOfflineProvider() {
        return account.getOfflineProvider();
    }

    @Override
    protected SyncEngine createSyncEngine() {
        return account.getSyncEngine();
    }

    @NonNull
    @Override
    protected SyncStateCache createSyncStateCache() {
        return account.getSyncStateCache();
    }

    @Override
    protected ConnectionHelper createConnectionHelper() {
        return account.getConnectionHelper();
    }

    @Override
    protected TagCache createTagCache() {
        return account.getTagCache();
    }

    @Override
    protected DaoCache createDaoCache() {
        return account.getDaoCache();
    }

    @Override
    protected NoteDaoCache createNoteDaoCache() {
        return account.getNoteDaoCache();
    }

    @NonNull
    @Override
    protected WriteHelper createSearchCache() {
        // The WriteHelper is taken from getSearchCache, again matched by type.
        return account.getSearchCache();
    }

    @NonNull
    @Override
    protected SharedPreferences getPreferences() {
        // Reads preferences from the wrapped account, not from the user-id-named file that
        // InfoAccount would open.
        return account.getPreferences();
    }

    @Override
    public void invalidate() {
        // Invalidation acts on the wrapped account, so any other holder of that account sees it as
        // well.
        account.invalidate();
    }
}

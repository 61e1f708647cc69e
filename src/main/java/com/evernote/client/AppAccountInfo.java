/*
 * Defines the per-account settings contract that concrete account infos implement. Subclasses
 * supply the storage behind the abstract getters and setters, and the concrete helpers here are
 * built on a few of them: getEffectiveServiceLevel for tier checks, getBooleanSetting,
 * getIntSetting, getLongSetting and getPrefs for flags and stored strings, and getAuthToken and
 * getServiceHost for tokens and URLs. A second group of membership and quota values (npd,
 * autoRenew, totals and limits) lives only in fields of the instance and changes only through
 * plain setters. Equality and hashing rest on the account type alone, and the owning
 * AbstractAccount must be attached through setAccount before getAccount or getUnsyncedInfo is
 * used. Each helper that calls getPrefs checks it for null and then skips the write or returns
 * false or null.
 */
package com.evernote.client;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import androidx.lifecycle.LiveData;

import com.evernote.Evernote;
import com.evernote.PreferenceHelper.IdValuePair;
import com.evernote.ui.helper.ProgressNotification;

import java.util.List;

import payment.PayChannel;
import session.SessionState;
import tiers.AccountLimits;
import tiers.ServiceLevel;
import tiers.SuperVipChannel;
import tiers.UserAttributes;
import tiers.UserContact;

public abstract class AppAccountInfo {

    /**
     * Names one-off account jobs taken by addPendingTask, isPendingTask and clearPendingTask. Each
     * constant carries the string that getPrefString returns. For EMPTY_TRASH and
     * BIZ_SYNC_UPGRADE_V_583 that string equals the constant's name, and for the others it is a
     * lower-case form, so a task's constant name and its string can differ.
     */
    public enum PendingAccountTask {
        EMPTY_TRASH("EMPTY_TRASH"),
        SYNC_LINKED_NOTEBOOKS("sync_linked_notebooks"),
        SYNC_BUSINESS_NOTEBOOKS("sync_business_notebooks"),
        MOVE_SNIPPET_TO_DB("move_snippet_to_db"),
        RUN_HOTFIX_FOR_MISSING_SHAREKEY("run_hotfix_for_missing_sharekey"),
        SYNC_SAVED_SEARCHES("sync_saved_searches"),
        BIZ_SYNC_UPGRADE_V_583("BIZ_SYNC_UPGRADE_V_583");

        final String prefString;

        PendingAccountTask(String prefString) {
            this.prefString = prefString;
        }

        public String getPrefString() {
            return prefString;
        }
    }

    /**
     * A plain account type value of 0; equals and hashCode look at accountType and nothing else.
     */
    public static final int DEFAULT_TYPE = 0;

    /**
     * Starts as null and is protected, so subclasses may set it; getSessionState is abstract and
     * decides what callers see.
     */
    protected SessionState sessionState = null;

    /**
     * Null until setAccount runs, even though getAccount is marked NonNull. getAccount,
     * getUnsyncedInfo and anything built on them need setAccount to have been called first.
     */
    private AbstractAccount account;
    /**
     * Fixed at construction and the sole input to equals and hashCode, so two infos of the same
     * class with the same type count as equal whatever their other state holds.
     */
    protected final int accountType;

    /**
     * Groups preference keys for upsell and banner state, each paired with an integer id.
     * DISMISSED_NB_REMINDER_DIALOGS_LIST is also the string-set key that isReminderCardDismissed
     * reads, so renaming it here alone would leave the two apart.
     */
    protected static final IdValuePair[] upsellFlags = new IdValuePair[]{
            new IdValuePair(1, "DESKTOP_UPSELL_CHECK_DONE"),
            new IdValuePair(1, "DESKTOP_UPSELL_CHECK_ACTIVE"),
            new IdValuePair(1, "DID_DISMISS_NB_SUBSCRIPTION_BANNER"),
            new IdValuePair(5, "DISMISSED_NB_REMINDER_DIALOGS_LIST"),
            new IdValuePair(1, "SAW_BUSINESS_EMAIL_TOAST"),
            new IdValuePair(2, "REFER_A_FRIEND_UPSELL_TIMES"),
            new IdValuePair(1, "REFER_A_FRIEND_PREMIUM_LAUNCHED")
    };
    /**
     * The same key-and-id pairing for the search indexing keys and the "uploaded" key.
     */
    protected static final IdValuePair[] searchFlags = new IdValuePair[]{
            new IdValuePair(1, "SEARCH_INDEXED"),
            new IdValuePair(1, "SEARCH_INDEXING_IN_PROGRESS"),
            new IdValuePair(3, "uploaded")
    };
    /**
     * Key-and-id pairs for the home screen's stack and item toggles.
     */
    protected static final IdValuePair[] homeFlags = new IdValuePair[]{
            new IdValuePair(5, "collapsed_stacks"),
            new IdValuePair(1, "HOME_ENABLE_PLACES_ITEM"),
            new IdValuePair(1, "HOME_ENABLE_SKITCH_ITEM"),
            new IdValuePair(1, "HOME_ENABLE_SNOTE_ITEM"),
            new IdValuePair(1, "HOME_ENABLE_MARKET_ITEM"),
            new IdValuePair(1, "HOME_ENABLE_EXPLORE_ITEM")
    };
    /**
     * Key-and-id pairs for the stored sync status message, progress, code, flags and notebook.
     */
    protected static final IdValuePair[] syncStatusFlags = new IdValuePair[]{
            new IdValuePair(5, "SYNC_STATUS_MSG"),
            new IdValuePair(2, "SYNC_STATUS_PROGRESS"),
            new IdValuePair(2, "SYNC_STATUSE"),
            new IdValuePair(2, "SYNC_STATUS_FLAGS"),
            new IdValuePair(5, "SYNC_STATUS_NOTEBOOK")
    };
    /**
     * Keys for the per-type counts; LAST_UPDATED_BUSINESS_NOTES_TIME is the only entry in this
     * group paired with 3, and all the others use 2.
     */
    protected static final IdValuePair[] businessStatsFlags = new IdValuePair[]{
            new IdValuePair(2, "NUMBER_OF_NOTES"),
            new IdValuePair(2, "NUMBER_OF_TAGS"),
            new IdValuePair(2, "NUMBER_OF_LINKED_TAGS"),
            new IdValuePair(2, "NUMBER_OF_NOTEBOOKS"),
            new IdValuePair(2, "NUMBER_OF_LINKED_NOTEBOOKS"),
            new IdValuePair(2, "NUMBER_OF_PLACES"),
            new IdValuePair(2, "NUMBER_OF_SKITCHES"),
            new IdValuePair(2, "NUMBER_OF_BUSINESS_NOTES"),
            new IdValuePair(2, "UPDATED_BUSINESS_NOTES"),
            new IdValuePair(2, "NUMBER_OF_SHORTCUTS"),
            new IdValuePair(3, "LAST_UPDATED_BUSINESS_NOTES_TIME")
    };

    /**
     * Package-private, so every subclass must live in com.evernote.client; the account is attached
     * afterwards through setAccount, not here.
     */
    AppAccountInfo(int accountType) {
        this.accountType = accountType;
    }


    /**
     * Static, so it needs no account instance. apply() updates the in-memory preferences at once
     * and writes them to disk in the background, so a read right after this call already sees the
     * new value.
     */
    public static void setProQuotaReachedDialogShown(boolean shown) {
        //Stored in the app-wide default preferences, not per account
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Evernote.getAppContext());
        prefs.edit().putBoolean("PREF_PRO_QUOTA_REACHED_DLG_SHOWN", shown).apply();
    }

    /**
     * Final and package-private; it replaces any previous account without a check, so the last
     * call wins.
     */
    final void setAccount(@NonNull com.evernote.client.AbstractAccount account) {
        this.account = account;
    }

    /**
     * Cheap but works as long as account types are unique.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses getClass() rather than instanceof, so an instance of one subclass is never equal to
        // an instance of another subclass, even when both share an account type.
        if (o == null || getClass() != o.getClass()) return false;
        final AppAccountInfo that = (AppAccountInfo) o;
        return accountType == that.accountType;
    }

    @Override
    public int hashCode() {
        // Returns accountType directly, which keeps it consistent with equals: equal infos share a
        // type and therefore a hash.
        return accountType;
    }

    /**
     * @return the associated AbstractAccount instance
     */
    @NonNull
    public final com.evernote.client.AbstractAccount getAccount() {
        return account;
    }

    /** The account's notes that wait to be synced. */
    public UnsyncedInfo getUnsyncedInfo() {
        // Builds a new UnsyncedInfo on each call from the attached account rather than keeping
        // one; with no account attached yet, the constructor receives null.
        return new UnsyncedInfo(account);
    }

    @Override
    public String toString() {
        // Writes one line for each entry of getInfoList, in list order, indented by two spaces as
        // key=value and ended by the platform line separator. For example, a list holding the
        // single pair ("alias", "work") gives "AppAccountInfo {", "  alias=work" and "}" on three
        // lines. A null first or second in a pair is printed as the text null.
        final StringBuilder sb = new StringBuilder();
        final String ln = System.getProperty("line.separator");
        sb.append("AppAccountInfo {").append(ln);
        for (Pair<String, String> pair : getInfoList()) {
            sb.append("  ").append(pair.first).append("=").append(pair.second).append(ln);
        }
        sb.append('}');
        return sb.toString();
    }

    public final int getAccountType() {
        return accountType;
    }

    public abstract String getAccountAlias();

    public abstract long getAccountCreationTime();

    /**
     * Returned unchanged by getServiceUserId, getYXBJToken, stringAuthToken and getImei.
     */
    public abstract String getAuthToken();

    /**
     * isDeactivated returns the negation of this.
     */
    public abstract boolean isAccountActivated();

    public abstract void setAccountCreationTime(long time);

    public abstract void setLastSyncTime(long time, boolean notify);

    public abstract void setSuperVipChannel(SuperVipChannel channel);

    /**
     * A value above 0 makes isBusinessUser and isBusinessLinked true, and together with isSsoUser
     * also isBusinessSsoUser. A value of 0 or below makes isPersonalUser true.
     */
    public abstract long getBusinessId();

    public abstract String getBusinessName();

    public abstract int getBusinessUserCount();

    public abstract boolean isBusinessAccount();

    public abstract void setBusinessId(long id);

    public abstract void setBusinessExpirationTime(long time);

    public abstract void setBusinessName(String name, boolean notify);

    public abstract int getLoginChallengeCount();

    /**
     * Also returned by getSecondaryToken.
     */
    public abstract String getBusinessAuthToken();

    public abstract String getBusinessNoteStoreUrl();

    public abstract boolean isBusinessAdmin();

    public abstract void setBusinessAdmin(boolean admin);

    public abstract void setBusinessAuthExpiration(long time, boolean notify);

    public abstract void setViewOptions(@NonNull ProgressNotification options);

    public abstract String getBusinessShardId();

    public abstract long getBusinessAuthExpiration();

    public abstract int getBusinessUserRole();

    public abstract boolean isBusinessSyncEnabled();

    public abstract void setBusinessShardId(String shardId);

    public abstract void setBusinessAuthToken(String token);

    public abstract void clearBusinessInfo();

    public abstract long getBusinessUserId();

    public abstract long getBusinessUploadLimit();

    public abstract long getBusinessUploaded();

    public abstract boolean hasBusinessPermission(int permission);

    public abstract void setBusinessNoteStoreUrl(String url, boolean notify);

    public abstract void setBusinessWebPrefixUrl(String url);

    public abstract void clearBusinessAuth();

    public abstract String getBusinessWebPrefixUrl();

    /**
     * The stored level. The tier checks below read getEffectiveServiceLevel instead, so changing
     * this alone does not change their answers.
     */
    public abstract ServiceLevel getServiceLevel();

    public abstract String getDefaultNotebookGuid();

    public abstract boolean isBobUser();

    public abstract void setBusinessUserId(long userId);

    public abstract void setDefaultNotebookGuid(String guid, boolean notify);

    public abstract void setBobUser(boolean bob, boolean notify);

    public abstract int getDefaultNotebookType();

    public abstract long getLastLoginTime();

    public abstract String getDefaultBusinessNotebookGuid();

    public abstract boolean isEmailVerified();

    public abstract void setEmailVerified(boolean verified);

    public abstract void setLastLoginTime(long time, boolean notify);

    public abstract void setDefaultNotebookType(int type);

    public abstract String getEmail();

    public abstract String getFullName();

    public abstract String getIncomingEmailAddress();

    public abstract boolean isIncomingEmailEnabled();

    public abstract void setIncomingEmailEnabled(boolean enabled, boolean notify);

    public abstract void setDefaultBusinessNotebookGuid(String guid, boolean notify);

    public abstract void setLastUploadResetTime(long time, boolean notify);

    public abstract long getLastUploadResetTime();

    @NonNull
    public abstract String getDisplayName();

    /**
     * Backs getBusinessRole and levelSetting. What it returns for a key that was never written is
     * up to the implementation.
     */
    public abstract int getIntSetting(String key);

    @NonNull
    public abstract String getUsername();

    public abstract boolean isLoggedIn();

    public abstract boolean updateUserAttributes(UserAttributes attributes, boolean notify);

    public abstract void setLastActiveTime(long time, boolean notify);

    public abstract void setQuotaResetTime(long time, boolean notify);

    public abstract long getQuotaResetTime();

    public abstract String getLastErrorMessage();

    public abstract int getLinkedNotebookCount();

    public abstract String getNoteStoreUrl();

    public abstract boolean isOnboardingComplete();

    public abstract void setOnboardingComplete(boolean complete, boolean notify);

    public abstract void setLastSeenTime(long time);

    public abstract void setLinkedNotebookCount(int count);

    public abstract String getLocale();

    public abstract int getNotebookCount();

    public abstract String getPhotoUrl();

    public abstract boolean isPremium();

    public abstract void setLastErrorMessage(String message, boolean notify);

    public abstract void setNotebookCount(int count, boolean notify);

    public abstract void setNoteCount(int count, boolean notify);

    public abstract int getNoteCount();

    public abstract int getNoteLimit();

    public abstract String getShardId();

    public abstract boolean isTrialActive();

    @Deprecated
    public abstract void setLegacyAuthToken(String token);

    public abstract void setTrialActive(boolean active, boolean notify);

    public abstract void setUploadLimit(long limit);

    public abstract String getReferralCode();

    public abstract int getReminderCount();

    public abstract String getTimeZone();

    public abstract boolean isSyncEnabled();

    public abstract void setCounts(int noteCount, int tagCount, int linkedTagCount, int notebookCount,
                                   int linkedNotebookCount, int placeCount, int skitchCount, int businessNoteCount,
                                   int updatedBusinessNoteCount, int shortcutCount, int reminderCount);

    public abstract void setPremiumExpiration(long time, boolean notify);

    /**
     * reset calls this and does nothing else.
     */
    public abstract void clearSyncState();

    /**
     * Feeds getServiceUrl, getCookieUrl and serviceDomain; when it returns null, the first two
     * also return null.
     */
    public abstract String getServiceHost();

    public abstract int getSavedSearchCount();

    public abstract String getUserStoreUrl();

    public abstract boolean isTwoFactorEnabled();

    public abstract void setTwoFactorEnabled(boolean enabled, boolean notify);

    public abstract void setSyncEnabled(boolean enabled, boolean notify);

    public abstract void setReminderCount(int count, boolean notify);

    public abstract String getWebPrefixUrl();

    public abstract int getShortcutCount();

    public abstract boolean isUploadLimitReached();

    public abstract boolean hasPreference(String key);

    public abstract void clearPendingTask(@NonNull PendingAccountTask task);

    public abstract void setServiceHost(String host);

    public abstract void setUserStoreUrl(String url, boolean notify);

    public abstract String getSecondaryEmail();

    public abstract String getAvatarPath();

    public abstract boolean isAvatarOutdated();

    public abstract void clearAvatar();

    public abstract void setIntSetting(String key, int value);

    public abstract void setWebPrefixUrl(String url, boolean notify);

    public abstract void setUploadLimitReached(boolean reached);

    public abstract String getLastSyncNotebookGuid();

    public abstract long getSyncUpdateCount();

    public abstract boolean isFullSyncRequired();

    public abstract void registerPrefListener(SharedPreferences.OnSharedPreferenceChangeListener listener);

    public abstract void setSecondaryEmail(String email);

    public abstract void setSavedSearchCount(int count);

    public abstract void setLastSyncNotebookGuid(String guid, boolean notify);

    public abstract long getUploadLimit();

    /**
     * Backs getLastUpsellEmailTime and getLastPurchaseTime.
     */
    public abstract long getLongSetting(String key);

    public abstract boolean isInitialSyncDone();

    public abstract void setEncryptionKey(byte[] key);

    public abstract void setSyncUpdateCount(long count);

    public abstract void setShortcutCount(int count, boolean notify);

    public abstract long getUploaded();

    public abstract String getSyncStatusMessage();

    public abstract boolean isSyncInProgress();

    public abstract void setUploaded(long uploaded, boolean notify);

    public abstract void setFullSyncRequired(boolean required, boolean notify);

    public abstract void setSyncStatusMessage(String message);

    public abstract void setTagCount(int count, boolean notify);

    public abstract String getServiceLevelName();

    /**
     * Its decimal text is both getUserIdString and the cache folder name used by
     * getCacheNamespace.
     */
    public abstract long getUserId();

    public abstract boolean isSavedSearchesSynced();

    public abstract void setEmail(String email);

    public abstract void setFullName(String name);

    public abstract void setUserId(long userId);

    public abstract void setLinkedTagCount(int count, boolean notify);

    public abstract long getUpdateSequenceNumber();

    public abstract ServiceLevel getBusinessServiceLevel();

    public abstract boolean isAccountLocked();

    public abstract void setUsername(String username);

    public abstract void setAccountLocked(boolean locked);

    /**
     * Writes the keys that getLongSetting reads, among them last_upsell_email_time,
     * last_purchase_complete_time and shortcuts_update_time.
     */
    public abstract void setLongSetting(String key, long value);

    /** When the last upsell e-mail was sent (ms), 0 if never. */
    public long getLastUpsellEmailTime() { return getLongSetting("last_upsell_email_time"); }

    /**
     * Writes the same last_upsell_email_time key that the getter above reads, so the pair
     * round-trips through the long settings.
     */
    public void setLastUpsellEmailTime(long time) { setLongSetting("last_upsell_email_time", time); }

    public abstract void setUserContact(UserContact contact);

    public abstract String getNoteStoreHost();

    public abstract long getBusinessUpdateSequenceNumber();

    public abstract boolean isBusinessInitialSyncDone();

    public abstract void setNoteStoreUrl(String url, boolean notify);

    public abstract void setInitialSyncDone(boolean done, boolean notify);

    public abstract void setUpdateSequenceNumber(long usn);

    public abstract void setLocale(String locale);

    public abstract String getSettingText(int id);

    public abstract String getLoginMethod();

    public abstract boolean isSsoUser();

    public abstract void setNoteLimit(int limit, boolean notify);

    public abstract void setTimeZone(String timeZone);

    public abstract void setBusinessUpdateSequenceNumber(long usn, boolean notify);

    public abstract void setPlaceCount(int count, boolean notify);

    public abstract String getClientId();

    public abstract int getPlaceCount();

    public abstract boolean isEmailConfirmationPending();

    public abstract void setSkitchCount(int count, boolean notify);

    public abstract void setSsoUser(boolean sso);

    public abstract void setPhotoUrl(String url);

    public abstract void setEmailConfirmationPending(boolean pending);

    public abstract byte[] getEncryptionKey();

    /**
     * May return null. The helpers below that use it then skip the write, or return false or null.
     */
    @Nullable
    public abstract SharedPreferences getPrefs();

    public abstract boolean isNewUser();

    protected abstract void saveAccountData(String data, boolean notify);

    public abstract void setNewUser(boolean newUser);

    public abstract void setReferralCode(String code, boolean notify);

    public abstract void setPremium(boolean premium, boolean notify);

    public abstract String getCountryCode();

    public abstract String getBusinessEmail();

    public abstract boolean isPendingTask(@NonNull PendingAccountTask task);

    public abstract void setBusinessNotebook(String guid, int businessId, boolean notify);

    public abstract void setTrialUsed(boolean used);

    public abstract void setBusinessUserCount(int count);

    public abstract void setBusinessUploaded(long uploaded);

    public abstract boolean isTrialUsed();

    public abstract boolean hasBusinessNotebooks();

    public abstract long getMaxNoteSize();

    public abstract boolean isLinkedNotebooksSynced();

    public abstract void setLinkedNotebooksSynced(boolean synced);

    public abstract void setSavedSearchesSynced(boolean synced, boolean notify);

    public abstract void setLoginChallengeCount(int count, boolean notify);

    public abstract void setMaxNoteSize(long size, boolean notify);

    public abstract boolean isOfflineNotebooksEnabled();

    public abstract String getEmailDomain();

    /**
     * Returned unchanged by getAccountIdLong and getSingleFileSizeLimit.
     */
    public abstract long getMaxResourceSize();

    public abstract boolean isBusinessUploadLimitReached();

    public abstract void setBusinessUserRole(int role);

    public abstract void setOfflineNotebooksEnabled(boolean enabled, boolean notify);

    public abstract void setCountryCode(String code, boolean notify);

    public abstract void setSharedNotebookCount(int count, boolean notify);

    public abstract boolean isPasscodeEnabled();

    public abstract boolean hasPassword();

    public abstract long getPasswordChangeTime();

    public abstract boolean isPremiumExpired();

    public abstract void setBusinessNoteCount(int count, boolean notify);

    public abstract void setPasscodeEnabled(boolean enabled, boolean notify);

    public abstract void setPasswordChangeTime(long time);

    public abstract void setEmailDomain(String domain);

    public abstract boolean isPushNotificationEnabled();

    public abstract int getBusinessNoteCount();

    public abstract ServiceLevel getPreviousServiceLevel();

    public abstract boolean isReminderEmailEnabled();

    public abstract void setClientId(String clientId, boolean notify);

    public abstract void setPushNotificationEnabled(boolean enabled, boolean notify);

    public abstract void setUpdatedBusinessNoteCount(int count, boolean notify);

    public abstract void setLoginMethod(String method, boolean notify);

    public abstract boolean isSearchIndexed();

    public abstract int getLinkedTagCount();

    public abstract List<Pair<String, String>> getInfoList();

    public abstract boolean isSearchIndexingInProgress();

    public abstract void setAccountAlias(String alias);

    public abstract void setReminderEmailEnabled(boolean enabled, boolean notify);

    public abstract void setNoteStoreHost(String host);

    public abstract void setBusinessEmail(String email);

    public abstract boolean isSharingEnabled();

    public abstract PayChannel getBusinessInfo();

    public abstract long getLastBusinessSyncTime();

    public abstract boolean isSharedNotebooksSynced();

    public abstract void setLastBusinessSyncTime(long time);

    public abstract void setSearchIndexed(boolean indexed);

    public abstract void setUploadQuota(long uploaded, long limit);

    public abstract void setServiceLevelName(String name, boolean notify);

    public abstract boolean isSyncPending();

    public abstract long getLastSyncTime();

    public abstract String getBusinessUsername();

    public abstract boolean isTagsSynced();

    public abstract void setAccountLimits(AccountLimits limits);

    public abstract void setSearchIndexingInProgress(boolean inProgress);

    public abstract void setBusinessUploadQuota(long uploaded, long limit, boolean notify);

    public abstract void setBusinessUsername(String username, boolean notify);

    public abstract boolean isWorkChatEnabled();

    public abstract int getSkitchCount();

    /**
     * Each tier check in this class (isPlus, isPaid, isPremiumOrAbove, isPro, isPremiumTier and
     * their aliases) reads this value rather than getServiceLevel, so an implementation decides
     * here which level counts.
     */
    @NonNull
    public abstract ServiceLevel getEffectiveServiceLevel();

    public abstract boolean isUpsellDismissed();

    public abstract void setDeviceName(String name);

    public abstract void setSyncPending(boolean pending);

    public abstract void setLastRefreshTime(long time, boolean notify);

    protected abstract void onInit(Context context);

    public abstract int getTagCount();

    public abstract int getUserAccountType();

    public abstract boolean isWorkspacesEnabled();

    public abstract void setLastAppErrorTime(long time);

    public abstract void setWorkChatEnabled(boolean enabled, boolean notify);

    public abstract void setServiceLevel(ServiceLevel level, boolean notify);

    public abstract void setLastLoginFailureTime(long time);

    public abstract void clearAuth();

    public abstract int getUpdatedBusinessNoteCount();

    public abstract String getDeviceName();

    public abstract boolean isContactsSynced();

    public abstract void setDisplayName(String name, boolean notify);

    public abstract void setUserAccountType(int type);

    public abstract void setIncomingEmailAddress(String address);

    /**
     * setPendingTask forwards to this.
     */
    public abstract void addPendingTask(@NonNull PendingAccountTask task);

    public abstract boolean hasLinkedNotebooks();

    public abstract String getPendingEmail();

    public abstract boolean isWorkspacesSynced();

    public abstract void setTagLimit(int limit);

    public abstract void setNotebookLimit(int limit);

    public abstract void setSavedSearchLimit(int limit);

    public abstract void setPendingEmail(String email, boolean notify);

    public abstract void resetSyncStatus();

    public abstract int getTagLimit();

    public abstract long getLastAppErrorTime();

    public abstract boolean isPlacesEnabled();

    public abstract void setShardId(String shardId);

    public abstract void setLastFullSyncTime(long time);

    public abstract void removePreferences(String... keys);

    public abstract void setPreferredLanguage(String language, boolean notify);

    public abstract void clearCounts();

    public abstract LiveData<Integer> getCountLiveData();

    public abstract String getPreferredLanguage();

    public abstract boolean isSkitchEnabled();

    public abstract void setPlacesEnabled(boolean enabled);

    public abstract void setLinkedNotebookLimit(int limit);

    public abstract void setLastLogoutTime(long time, boolean notify);

    public abstract void setAuthToken(String token, boolean notify);

    public abstract boolean isMarketEnabled();

    public abstract long getLastFullSyncTime();

    public abstract long getLastLoginFailureTime();

    public abstract boolean isSnoteEnabled();

    public abstract void setSkitchEnabled(boolean enabled, boolean notify);

    public abstract void setSharedNotebookLimit(int limit);

    public abstract void setWebsiteUrl(String url, boolean notify);

    public abstract void setAvatarPath(String path, boolean notify);

    public abstract ServiceLevel getPendingServiceLevel();

    public abstract int getNotebookLimit();

    public abstract long getLastLogoutTime();

    /**
     * The boolean flag helpers below each pass a fixed key here and return the result unchanged,
     * adding no default of their own.
     */
    public abstract boolean getBooleanSetting(String key);

    public abstract void setSnoteEnabled(boolean enabled, boolean notify);

    public abstract void setReminderLimit(int limit);

    public abstract void setPreviousServiceLevel(ServiceLevel level, boolean notify);

    public abstract void setGivenName(String name);

    public abstract int getLinkedNotebookLimit();

    /**
     * A non-null channel together with an active membership date makes isSvip true.
     */
    public abstract SuperVipChannel getSuperVipChannel();

    public abstract boolean isExploreEnabled();

    public abstract void setMarketEnabled(boolean enabled, boolean notify);

    public abstract void setContactsSynced(boolean synced);

    public abstract void setSyncStatusNotebook(String notebook, boolean notify);

    public abstract void setExploreEnabled(boolean enabled, boolean notify);

    public abstract long getLastRefreshTime();

    public abstract String getSyncStatusNotebook();

    public abstract String getGivenName();

    public abstract boolean isUpsellCheckDone();

    public abstract void setTagsSynced(boolean synced);

    public abstract void setBusinessNotebookCount(int count);

    public abstract void setWorkspacesSynced(boolean synced);

    public abstract void setUpsellCheckDone(boolean done, boolean notify);

    public abstract String getWebsiteUrl();

    public abstract long getLastActiveTime();

    /**
     * The account's sync progress, as the last sync event reported it. Never null.
     */
    @NonNull
    public abstract ProgressNotification getViewOptions();

    public abstract boolean isUpsellCheckActive();

    public abstract void setFamilyName(String name, boolean notify);

    public abstract void setReminderSyncTime(long time);

    public abstract void setUpsellDismissed(boolean dismissed);

    public abstract void unregisterPrefListener(SharedPreferences.OnSharedPreferenceChangeListener listener);

    @Nullable
    public abstract String getFamilyName();

    public abstract long getLastSeenTime();

    public abstract long getReminderSyncTime();

    public abstract boolean isAdvisoryShown();

    public abstract void setPhoneNumber(String number);

    public abstract void setSkitchLimit(int limit);

    public abstract void setAvatarUrl(String url, boolean notify);

    public abstract int getSkitchLimit();

    public abstract long getPremiumExpiration();

    public abstract long getLastAdvisoryTime();

    public abstract boolean isPhoneVerified();

    public abstract void setBusinessSsoUrl(String url, boolean notify);

    public abstract void setSyncStatusProgress(int progress, boolean notify);

    public abstract void clearPendingTasks();

    public abstract int getSyncStatusProgress();

    @WorkerThread
    public abstract long getLatestRemoteUsnNewerThread() throws Exception;

    public abstract long getBusinessAuthTime();

    public abstract boolean isEmailUpdatePending();

    public abstract void setSyncStatusFlags(int flags, boolean notify);

    public abstract void setNickname(String nickname);

    public abstract void setAdvisoryShown(boolean shown);

    /**
     * getNickName forwards to this, so implementations supply the value here.
     */
    public abstract String getNickname();

    /**
     * Differs from getNickname only in the capital N, and returns whatever getNickname returns.
     */
    public String getNickName() {
        return getNickname();
    }

    /**
     * The same "key=value" lines as toString.
     */
    public String accountSummary() {
        return toString();
    }

    /**
     * Also returned by getAuthTokenText.
     */
    public abstract String getPhoneNumber();

    public abstract int getSyncStatusFlags();

    public abstract boolean isFreeTrialEligible();

    public abstract void setOpenIdProvider(String provider, boolean notify);

    public abstract void setUserStoreHost(String host, boolean notify);

    public abstract void setPhoneVerified(boolean verified, boolean notify);

    public abstract int getSyncStatusCode();

    public abstract String getOpenIdProvider();

    public abstract String getUserStoreHost();

    public abstract void setFreeTrialEligible(boolean eligible, boolean notify);

    public abstract void setSsoProvider(String provider);

    public abstract void setReferralSource(String source);

    public abstract void setEmailUpdatePending(boolean pending, boolean notify);

    public abstract String getSsoProvider();

    public abstract long getLastUnreadCheckTime();

    public abstract String getReferralSource();

    public abstract boolean isReferralLaunched();

    public abstract void setBusinessLogoUrl(String url);

    public abstract void setBusinessAuthTime(long time);

    public abstract void setLastUnreadCheckTime(long time, boolean notify);

    public abstract int getReferralUpsellTimes();

    public abstract SessionState getSessionState();

    public abstract boolean isNotebookSubscriptionBannerDismissed();

    /** Re-reads the account's stored info. */
    public abstract void refresh();

    public abstract void setBusinessDescription(String description);

    public abstract void setLastAdvisoryTime(long time, boolean notify);

    public abstract void setLastUpsellTime(long time, boolean notify);

    @Nullable
    public abstract String getBusinessLogoUrl();

    /**
     * getAccountKey forwards to this.
     */
    @NonNull
    public abstract String getAccountIdentifier();

    public abstract int getReferralCount();

    public abstract boolean isBusinessEmailToastSeen();

    public abstract void setAccountIdentifier(String identifier, boolean notify);

    public abstract void setReferralCount(int count, boolean notify);

    public abstract void setBusinessEmailToastSeen(boolean seen);

    /**
     * The service's base URL: scheme and service host, without a trailing slash; null while no host is known.
     */
    public String getServiceUrl() {
        String host = getServiceHost();
        return host == null ? null : "https://" + host;
    }

    /**
     * The user as the service's web APIs name it in their yxbj-auth-token header: the account's auth token.
     */
    @Nullable
    public String getServiceUserId() {
        return getAuthToken();
    }

    public boolean isPlus() {
        // Matches PLUS and nothing else: PREMIUM, BUSINESS and PRO return false here, even though
        // isPaid is true for them.
        return getEffectiveServiceLevel() == ServiceLevel.PLUS;
    }

    /**
     * Any level above basic; PLUS_MINUS counts as basic.
     */
    public boolean isPaid() {
        // Excludes just two levels, so every other ServiceLevel value counts as paid. For example,
        // BASIC gives false, PLUS_MINUS gives false, PLUS gives true and PREMIUM gives true.
        ServiceLevel level = getEffectiveServiceLevel();
        return level != ServiceLevel.BASIC && level != ServiceLevel.PLUS_MINUS;
    }

    /** The basic tier: any level that isPaid does not count (PLUS_MINUS included). */
    public boolean isBasicUser() {
        return !isPaid();
    }

    public boolean isPremiumOrAbove() {
        // Lists three levels explicitly, so PLUS is paid but not premium-or-above, and any level
        // outside these three returns false.
        ServiceLevel level = getEffectiveServiceLevel();
        return level == ServiceLevel.PREMIUM || level == ServiceLevel.BUSINESS || level == ServiceLevel.PRO;
    }

    /**
     * True when the user belongs to a business.
     */
    public boolean isBusinessUser() {
        // Reads only the business id, so a positive id counts as a business user even when no
        // business name or token is stored.
        return getBusinessId() > 0;
    }

    public boolean isPremiumOrHigher() {
        // Gives the same result as isPremiumOrAbove.
        return isPremiumOrAbove();
    }

    /** True below premium, where an upgrade to premium can be offered. */
    public boolean isPremiumUpgradeAvailable() {
        // For example, PLUS and PLUS_MINUS give true, while BUSINESS and PRO give false.
        return !isPremiumOrHigher();
    }

    /** PRO is the top tier, so pro-or-higher, top tier and pro are the same level. */
    public boolean isProOrHigher() {
        return isPro();
    }

    /**
     * Gives the same result as isPro, as do isProOrHigher and isProTier.
     */
    public boolean isTopTierMember() {
        return isPro();
    }

    public boolean isPro() {
        // Compares against the effective level, so a stored PRO level with a different effective
        // level does not count here.
        return getEffectiveServiceLevel() == ServiceLevel.PRO;
    }

    public boolean isPremiumTier() {
        // Matches exactly PREMIUM, unlike isPremiumOrAbove, which also accepts BUSINESS and PRO.
        return getEffectiveServiceLevel() == ServiceLevel.PREMIUM;
    }

    public boolean isProTier() {
        return isPro();
    }

    /** The largest file the account may upload as one resource (its accounting's resource size limit). */
    public long getAccountIdLong() {
        return getMaxResourceSize();
    }

    /** Transcription stays closed while a paid level's membership has run out. */
    public boolean isTranscribeRestricted() {
        // Combines the tier with the in-memory npd. PREMIUM with npd in the past, or still 0,
        // gives true; PREMIUM with npd an hour ahead gives false; BASIC and PLUS_MINUS give false
        // whatever npd holds.
        return isPaid() && !isVipActive();
    }

    /**
     * The fields from here to promotionBlocked live only in this object. No code in this class
     * loads or stores them, so each new instance starts with nulls, zeros and false until the
     * setters below run.
     */
    private String identity;
    private int presentSource;
    private int purchaseType;
    private int paymentMode;
    private long npd;
    private boolean autoRenew;
    /**
     * An int kept apart from getServiceLevel and getEffectiveServiceLevel; no tier check in this
     * class reads it.
     */
    private int eldarenServiceLevel;
    private int eldarenClipCount;
    private String eldarenNickname;
    private String eldarenAvatarUrl;
    /**
     * itemTotal and archiveTotal are also read and written through the Solvira methods. totalMax
     * is what getClipCountLimit returns, and sizeMax is what getUploadFileSizeLimit and
     * getMaxFileSize return.
     */
    private int itemTotal;
    private int archiveTotal;
    private int totalMax;
    private long sizeMax;
    private boolean webSocketEnabled;
    private boolean promotionBlocked;

    @Nullable
    public String getIdentity() { return identity; }
    public void setIdentity(String identity) { this.identity = identity; }
    public int getPresentSource() { return presentSource; }
    public void setPresentSource(int presentSource) { this.presentSource = presentSource; }
    public int getPurchaseType() { return purchaseType; }
    public void setPurchaseType(int purchaseType) { this.purchaseType = purchaseType; }
    public int getPaymentMode() { return paymentMode; }
    public void setPaymentMode(int paymentMode) { this.paymentMode = paymentMode; }
    /** Next pay date: the time, in ms, the membership runs until. */
    public long getNpd() { return npd; }
    /**
     * npd is compared with System.currentTimeMillis(), so it is in epoch milliseconds.
     * isVipActive, its aliases, isSvip, hasTranscribeEntitlement and isTranscribeRestricted all
     * change with it.
     */
    public void setNpd(long npd) { this.npd = npd; }
    public boolean isAutoRenew() { return autoRenew; }
    public void setAutoRenew(boolean autoRenew) { this.autoRenew = autoRenew; }
    public void setEldarenServiceLevel(int level) { eldarenServiceLevel = level; }
    public int getEldarenServiceLevel() { return eldarenServiceLevel; }
    /**
     * The Eldaren setters from here to setEldarenAutoRenew forward to the plain setters, so both
     * names write one shared field.
     */
    public void setEldarenPresentSource(int source) { setPresentSource(source); }
    public void setEldarenPurchaseType(int type) { setPurchaseType(type); }
    public void setEldarenPaymentMode(int mode) { setPaymentMode(mode); }
    public void setEldarenNpd(long npd) { setNpd(npd); }
    public void setEldarenAutoRenew(boolean autoRenew) { setAutoRenew(autoRenew); }
    public int getEldarenClipCount() { return eldarenClipCount; }
    public void setEldarenClipCount(int count) { eldarenClipCount = count; }
    /**
     * Null and the empty string both count as no nickname.
     */
    public boolean hasEldarenNickname() { return eldarenNickname != null && !eldarenNickname.isEmpty(); }
    public String getEldarenNickname() { return eldarenNickname; }
    public void setEldarenNickname(String nickname) { eldarenNickname = nickname; }
    public String getEldarenAvatarUrl() { return eldarenAvatarUrl; }
    public void setEldarenAvatarUrl(String url) { eldarenAvatarUrl = url; }
    public int getItemTotal() { return itemTotal; }
    public void setItemTotal(int itemTotal) { this.itemTotal = itemTotal; }
    public int getArchiveTotal() { return archiveTotal; }
    public void setArchiveTotal(int archiveTotal) { this.archiveTotal = archiveTotal; }
    public int getTotalMax() { return totalMax; }
    public void setTotalMax(int totalMax) { this.totalMax = totalMax; }
    public long getSizeMax() { return sizeMax; }
    public void setSizeMax(long sizeMax) { this.sizeMax = sizeMax; }
    /** The paywall's clip count limit; 0 means unlimited. */
    public int getClipCountLimit() { return totalMax; }
    /** The paywall's single-file size limit in bytes; 0 means unlimited. */
    public long getUploadFileSizeLimit() { return sizeMax; }
    /**
     * Returns the same value as getUploadFileSizeLimit, so setSizeMax changes both.
     */
    public long getMaxFileSize() { return sizeMax; }
    /** The membership runs until npd. */
    public boolean isVipActive() { return npd > System.currentTimeMillis(); }
    /** A running membership bought as super VIP (it has a super VIP channel). */
    public boolean isSvip() { return isVipActive() && getSuperVipChannel() != null; }
    /**
     * Returns paymentMode, the field that setPaymentMode and setEldarenPaymentMode write.
     */
    public int getVipPayMethod() { return paymentMode; }
    /** A recurring-pay agreement signed or unsigned turns auto-renew on or off. */
    public void setVipAgreementSigned(boolean signed) { setAutoRenew(signed); }
    /**
     * isPrivileged, isEldarenMember and hasEldarenPrivilege all return isVipActive. With npd one
     * day ahead they are true; once the clock passes npd, or while npd is 0, they are false.
     * Because the check is strict, npd equal to the current time already counts as expired.
     */
    public boolean isPrivileged() { return isVipActive(); }
    public boolean isEldarenMember() { return isVipActive(); }
    public boolean hasEldarenPrivilege() { return isVipActive(); }
    /**
     * True whenever getBusinessId is 0 or negative.
     */
    public boolean isPersonalUser() { return !isBusinessUser(); }
    public boolean isWebSocketEnabled() { return webSocketEnabled; }
    public void setWebSocketEnabled(boolean enabled) { webSocketEnabled = enabled; }
    public boolean isPromotionBlocked() { return promotionBlocked; }
    public void setPromotionBlocked(boolean blocked) { promotionBlocked = blocked; }
    /** The service's domain, as in "https://static." + serviceDomain(). */
    public String serviceDomain() { return getServiceHost(); }

    /** The namespace and folder of the account's cache. */
    public String getCacheNamespace() { return String.valueOf(getUserId()); }
    /**
     * Gives a folder named after the user id inside the app's cache directory; for example, user
     * id 42 gives cacheDir/42. Creating the File object does not create the folder on disk, and
     * two infos with the same user id get the same folder.
     */
    public java.io.File getCacheLocation() { return new java.io.File(Evernote.getAppContext().getCacheDir(), getCacheNamespace()); }

    public boolean isDeactivated() { return !isAccountActivated(); }
    /** The token a sync can run on when the account's own token is missing. */
    public String getSecondaryToken() { return getBusinessAuthToken(); }
    /** The mobile number bound to the account (shown in the settings, needed by AI chat and mentions); none: null. */
    public String getAuthTokenText() { return getPhoneNumber(); }
    /** The app's own (yxbj) auth token sent to its services: the account's auth token. */
    public String getYXBJToken() { return getAuthToken(); }
    @Nullable
    public String stringAuthToken() { return getAuthToken(); }
    public String getUserName() { return getUsername(); }
    /**
     * The decimal text of getUserId, the same string that getCacheNamespace returns.
     */
    public String getUserIdString() { return String.valueOf(getUserId()); }
    public String getAccountKey() { return getAccountIdentifier(); }
    /**
     * Calls getDisplayName twice. A null or empty name gives false, and getDisplayUsername then
     * falls back to the username.
     */
    public boolean hasDisplayName() { return getDisplayName() != null && !getDisplayName().isEmpty(); }
    /**
     * Prefers eldarenAvatarUrl when it is neither null nor empty, and otherwise returns
     * getPhotoUrl; an unset in-memory URL therefore always yields the stored photo URL.
     */
    public String getAvatarUrl() { return hasEldarenAvatarUrl() ? getEldarenAvatarUrl() : getPhotoUrl(); }
    private boolean hasEldarenAvatarUrl() { return eldarenAvatarUrl != null && !eldarenAvatarUrl.isEmpty(); }
    public long getPremiumExpirationTime() { return getPremiumExpiration(); }
    /**
     * Returns the same value as getServiceUrl, so it is null while no service host is known.
     */
    public String getCookieUrl() { return getServiceUrl(); }
    /** The token that the wallet's order list sends in its authToken header: the account's auth token. */
    public String getImei() { return getAuthToken(); }
    public boolean isBusinessLinked() { return isBusinessUser(); }
    public boolean isPaying() { return isPaid(); }
    /** The library's single-file limit: the account's resource size limit, stored at sign-in (as the library's add checks it). */
    public long getSingleFileSizeLimit() { return getMaxResourceSize(); }
    /**
     * Follows the membership date alone, while isAudioTranscribeBlocked below also requires a paid
     * level.
     */
    public boolean hasTranscribeEntitlement() { return isVipActive(); }
    public boolean isAudioTranscribeBlocked() { return isTranscribeRestricted(); }
    /**
     * The Solvira count methods read and write itemTotal and archiveTotal, the same fields that
     * getItemTotal and getArchiveTotal use.
     */
    public int getSolviraItemCount() { return getItemTotal(); }
    public void setSolviraItemCount(int count) { setItemTotal(count); }
    public int getSolviraArchiveCount() { return getArchiveTotal(); }
    public void setSolviraArchiveCount(int count) { setArchiveTotal(count); }

    /** Flags and levels the server sets on the account, kept in its settings. */
    public boolean isPromotionEligible() { return getBooleanSetting("promotion_eligible"); }
    /**
     * Each flag here returns getBooleanSetting for its fixed key. Changing a key string makes the
     * flag read whatever the implementation returns for a key never written.
     */
    public boolean isHomeFloatHidden() { return getBooleanSetting("home_float_hidden"); }
    public boolean isPaymentEnabled() { return getBooleanSetting("payment_enabled"); }
    public boolean isMaster() { return getBooleanSetting("master"); }
    public boolean isRestrictedUser() { return getBooleanSetting("restricted_user"); }
    public boolean isLogoutConfirmationRequired() { return getBooleanSetting("logout_confirmation_required"); }
    public boolean isAudioTranscribeEnabled() { return getBooleanSetting("audio_transcribe_enabled"); }
    public boolean isAiMember() { return getBooleanSetting("ai_member"); }
    public boolean isDeepSearchRestricted() { return getBooleanSetting("deep_search_restricted"); }
    public boolean isRemindersDisabled() { return getBooleanSetting("reminders_disabled"); }
    public boolean isPdfEnabled() { return getBooleanSetting("pdf_enabled"); }
    public boolean isContextEnabled() { return getBooleanSetting("context_enabled"); }
    public boolean isCardScanEntitled() { return getBooleanSetting("card_scan_entitled"); }
    public boolean isCardScanDisabled() { return getBooleanSetting("card_scan_disabled"); }
    /** Whether the purchase service extends the current term (sent as "extend"); read like the sibling flags. */
    public boolean shouldExtend() { return getBooleanSetting("should_extend"); }
    /** When the last store purchase completed (ms), kept in the account's settings. */
    public void setLastPurchaseCompleteTime(long time) { setLongSetting("last_purchase_complete_time", time); }
    /** True for an account on the YX service family (its production or a stage host), not an international one. */
    public boolean successfullyInfoLoaded() {
        // Resolves the account's server type on each call. A null type gives false; otherwise the
        // answer depends only on whether the environment's enum name ends in "_YX".
        server.ServerType type = resolver.ServerTypeResolver.resolve(this);
        return type != null && type.getEnvironment().name().endsWith("_YX");
    }
    /** True for an account of the app's own (yxbj) service, i.e. one on the YX service family. */
    public boolean isYxbjAccount() {
        // Performs the same test as successfullyInfoLoaded and resolves the server type again on
        // each call.
        server.ServerType type = resolver.ServerTypeResolver.resolve(this);
        return type != null && type.getEnvironment().name().endsWith("_YX");
    }
    @NonNull
    public ServiceLevel getAiLevel() { return levelSetting("ai_level"); }
    @NonNull
    public ServiceLevel getPeanutsLevel() { return levelSetting("peanuts_level"); }
    /**
     * Maps the stored int through ServiceLevel.findByValue and falls back to BASIC when no level
     * has that value. This keeps the NonNull promise of getAiLevel and getPeanutsLevel; for
     * example, a stored value that no level uses gives BASIC.
     */
    private ServiceLevel levelSetting(String key) {
        ServiceLevel level = ServiceLevel.findByValue(getIntSetting(key));
        return level != null ? level : ServiceLevel.BASIC;
    }
    public boolean hasServiceAccess() { return getBooleanSetting("service_access"); }
    public boolean isBusinessPromptSuppressed() { return getBooleanSetting("business_prompt_suppressed"); }
    public boolean isPasswordPromptEnabled() { return getBooleanSetting("password_prompt_enabled"); }
    public boolean isNewTierCarouselEnabled() { return getBooleanSetting("new_tier_carousel_enabled"); }
    public boolean isProTierEnabled() { return getBooleanSetting("pro_tier_enabled"); }
    /** Whether the account is on the extended tier set (PLUS and PREMIUM both offered). */
    public boolean usesExtendedTiers() { return getBooleanSetting("uses_extended_tiers"); }
    /** Whether the account's sync takes in its VelviTra notebook. */
    public boolean isVelviTraEnabled() { return getBooleanSetting("velvi_tra_enabled"); }
    /**
     * hasEtAccount and canCreateEtAccount read separate keys, so one can be true while the other
     * is false.
     */
    public boolean hasEtAccount() { return getBooleanSetting("et_account"); }
    public boolean canCreateEtAccount() { return getBooleanSetting("can_create_et_account"); }
    public boolean isNewPaywallUser() { return getBooleanSetting("new_paywall_user"); }
    public boolean isMarketingEnabled() { return getBooleanSetting("marketing_enabled"); }
    public boolean canHandleJump() { return getBooleanSetting("can_handle_jump"); }
    /** Whether the note screens offer their full menu to the account. */
    public boolean hasFullAccess() { return getBooleanSetting("full_access"); }
    /** Whether the account may open a note's version history. */
    public boolean isNoteHistoryEnabled() { return getBooleanSetting("note_history_enabled"); }
    /**
     * The string settings go through stringSetting, which gives null when getPrefs is null or the
     * key is absent.
     */
    @Nullable
    public String getMarketingUrl() { return stringSetting("marketing_url"); }
    /** The SKU of the account's current subscription, as the service reports it. */
    public String getCurrentSku() { return stringSetting("current_sku"); }
    /** The password the service generated for the account, while the user has not set one. */
    @Nullable
    public String getGeneratedPassword() { return stringSetting("generated_password"); }
    /**
     * Gives the same result as isPromotionEligible.
     */
    public boolean isEligibleForPromotion() { return isPromotionEligible(); }
    /** An SSO user signs in through the SSO provider. */
    public boolean requiresSsoSignIn() { return isSsoUser(); }
    /**
     * True once the stored shortcut count is above 0; a count of 0 or a negative count both read
     * as not used.
     */
    public boolean hasUsedShortcuts() { return getShortcutCount() > 0; }
    /** Whether the reminder card of the notebook was dismissed; the guids are kept in the upsell flags' list. */
    public boolean isReminderCardDismissed(String notebookGuid) {
        SharedPreferences prefs = getPrefs();
        // Missing prefs give false. A missing key reads as an empty set, so no guid counts as
        // dismissed. The key is the DISMISSED_NB_REMINDER_DIALOGS_LIST entry of upsellFlags.
        return prefs != null && prefs.getStringSet("DISMISSED_NB_REMINDER_DIALOGS_LIST", java.util.Collections.<String>emptySet()).contains(notebookGuid);
    }
    /** The account database file's path, kept in the account's settings (AccountDbHelper records it in onCreate). */
    @Nullable
    public String getDatabasePath() { return stringSetting("database_path"); }
    /**
     * Written straight through getPrefs rather than through a setting method. Passing null removes
     * the key, which makes isDatabaseCreated false again; without prefs the call does nothing.
     */
    public void setDatabasePath(@Nullable String path) {
        SharedPreferences prefs = getPrefs();
        if (prefs != null) prefs.edit().putString("database_path", path).apply();
    }
    public void setDatabaseOnInternalStorage(boolean internal) {
        SharedPreferences prefs = getPrefs();
        if (prefs != null) prefs.edit().putBoolean("database_on_internal_storage", internal).apply();
    }
    /** The notebook guid the saved searches' smart tags fall back to. */
    @Nullable
    public String getSavedSearchNotebookGuid() { return stringSetting("saved_search_notebook_guid"); }
    public boolean isPromoExcluded() { return getBooleanSetting("promo_excluded"); }
    /** The user's role in the business (tiers.BusinessRole's value), kept in the account's settings. */
    public int getBusinessRole() { return getIntSetting("business_role"); }
    /** The name the editor shows for the user: the display name, else the username. */
    public String getDisplayUsername() { return hasDisplayName() ? getDisplayName() : getUsername(); }
    /** Whether the promotion card may show (kept in the account's settings, as the sibling promotion flags). */
    public boolean isPromotionCardEnabled() { return getBooleanSetting("promotion_card_enabled"); }
    public boolean usesPointPromos() { return getBooleanSetting("point_promos"); }
    /** Drops the notebook from the account's reminder-notification subscriptions (kept in its settings). */
    public void removeNotebookSubscription(String notebookGuid) {
        SharedPreferences prefs = getPrefs();
        if (prefs == null) return;
        // Copies the stored set first, because the set that getStringSet hands back must not be
        // changed in place; writing the new copy is what stores the change. A guid not in the set
        // leaves the contents as they were.
        java.util.Set<String> guids = new java.util.HashSet<>(prefs.getStringSet("notebook_subscriptions", java.util.Collections.<String>emptySet()));
        guids.remove(notebookGuid);
        prefs.edit().putStringSet("notebook_subscriptions", guids).apply();
    }
    /** Whether the account's business may not be set up on this device (kept in its settings, as the sibling flags). */
    public boolean isBusinessRestricted() { return getBooleanSetting("business_restricted"); }
    /** Drops these notebooks from the account's reminder-notification subscriptions, as removeNotebookSubscription does for one. */
    public void removeReminderSubscriptionKeys(String[] notebookGuids) {
        SharedPreferences prefs = getPrefs();
        if (prefs == null) return;
        java.util.Set<String> guids = new java.util.HashSet<>(prefs.getStringSet("notebook_subscriptions", java.util.Collections.<String>emptySet()));
        // Edits the same notebook_subscriptions set as removeNotebookSubscription, not the
        // reminder_subscription_keys string below. Guids missing from the set are ignored, and a
        // null array makes Arrays.asList throw NullPointerException before anything is written.
        guids.removeAll(java.util.Arrays.asList(notebookGuids));
        prefs.edit().putStringSet("notebook_subscriptions", guids).apply();
    }
    /** Whether the account's database was created before: onCreate records its path. */
    public boolean isDatabaseCreated() { return getDatabasePath() != null; }
    /**
     * Forwards to addPendingTask.
     */
    public void setPendingTask(@NonNull PendingAccountTask task) { addPendingTask(task); }
    // Chosen reading: resetting the info clears its sync state, so the next sync rebuilds from the server.
    public void reset() { clearSyncState(); }
    /**
     * Checks only that the key exists. After setSearchOptionEnabled(false) this still returns
     * true; before any write, or without prefs, it returns false.
     */
    public boolean isSearchOptionSet() {
        SharedPreferences prefs = getPrefs();
        return prefs != null && prefs.contains("search_option_enabled");
    }
    public void setSearchOptionEnabled(boolean enabled) {
        SharedPreferences prefs = getPrefs();
        if (prefs != null) prefs.edit().putBoolean("search_option_enabled", enabled).apply();
    }
    /**
     * setShortcutsUpdateTime and setShortcutsFlags go through the abstract setting setters, while
     * setSnippetsUpgradePending below writes through getPrefs directly and does nothing when prefs
     * are missing.
     */
    public void setShortcutsUpdateTime(long time) { setLongSetting("shortcuts_update_time", time); }
    public void setShortcutsFlags(int flags) { setIntSetting("shortcuts_flags", flags); }
    public void setSnippetsUpgradePending(boolean pending) {
        SharedPreferences prefs = getPrefs();
        if (prefs != null) prefs.edit().putBoolean("snippets_upgrade_pending", pending).apply();
    }
    @Nullable
    /** Whether reminder email digests are on: the "reminder_email_digests" setting (NotebookFragment listens to that key). */
    public boolean isEnabled() { return getBooleanSetting("reminder_email_digests"); }
    /** The notebooks' reminder subscription keys as NotebookFragment stores them (joined with ",;,"). */
    public String getReminderSubscriptionKeys() { return stringSetting("reminder_subscription_keys"); }
    /**
     * Stores the whole joined string as given. Passing null removes the key, after which
     * getReminderSubscriptionKeys returns null.
     */
    public void setReminderSubscriptionKeys(String keys) {
        SharedPreferences prefs = getPrefs();
        if (prefs != null) prefs.edit().putString("reminder_subscription_keys", keys).apply();
    }
    public boolean isNotebookSharingEnabled() { return getBooleanSetting("notebook_sharing_enabled"); }
    public boolean isUpsellDisabled() { return getBooleanSetting("upsell_disabled"); }
    public boolean usesAlternatePremiumCheck() { return getBooleanSetting("uses_alternate_premium_check"); }
    public boolean isAlternatePremium() { return getBooleanSetting("alternate_premium"); }
    /** Billing state the service reports for the account, kept in its settings like the flags above. */
    public long getLastPurchaseTime() { return getLongSetting("last_purchase_complete_time"); }
    @Nullable
    public String getCommerceService() { return stringSetting("commerce_service"); }
    public boolean hasRecurringSubscription() { return getBooleanSetting("recurring_subscription"); }
    /** Whether the service lets this account be deleted from the app (kept in its settings, as the sibling flags). */
    public boolean supportsAccountDeletion() { return getBooleanSetting("supports_account_deletion"); }
    /** The account's own help-centre address, when the service gives one (kept in its settings). */
    @Nullable
    public String getHelpUrl() { return stringSetting("help_url"); }
    /**
     * Any non-null help_url counts, the empty string included.
     */
    public boolean usesCustomHelpUrl() { return getHelpUrl() != null; }
    /**
     * Requires both a positive business id and isSsoUser.
     */
    public boolean isBusinessSsoUser() { return isBusinessUser() && isSsoUser(); }
    /** Records that the notebook's notification card was answered (guids kept in the account's settings). */
    public void markNotebookPrompted(String notebookGuid) {
        SharedPreferences prefs = getPrefs();
        if (prefs == null) return;
        // Copies the set before adding, for the same reason as removeNotebookSubscription. Adding
        // a guid that is already present leaves the set unchanged, so repeat calls change nothing.
        java.util.Set<String> guids = new java.util.HashSet<>(prefs.getStringSet("prompted_notebooks", java.util.Collections.<String>emptySet()));
        guids.add(notebookGuid);
        prefs.edit().putStringSet("prompted_notebooks", guids).apply();
    }
    /** Whether the account already holds the tier the SKU buys. */
    public boolean isUpgradedForSku(String sku) {
        // A premium SKU requires PREMIUM, BUSINESS or PRO, while a plus SKU requires any paid
        // level. For example, PLUS with a premium SKU gives false and with a plus SKU gives true.
        // A SKU that BillingUtil counts as neither gives false.
        return (com.evernote.billing.BillingUtil.isPremiumSku(sku) && isPremiumOrAbove())
                || (com.evernote.billing.BillingUtil.isPlusSku(sku) && isPaid());
    }
    /** The user type the upsell events carry as their label. */
    @Nullable
    public String getUserType() { return stringSetting("user_type"); }
    public boolean shouldUseTierCarousel() { return getBooleanSetting("use_tier_carousel"); }
    public boolean isOldInterval() { return getBooleanSetting("old_interval"); }
    public boolean isBasicOcrEnabled() { return getBooleanSetting("basic_ocr_enabled"); }
    /** The reading-notes notebook made on this device whose guid the profile service still has to learn (kept in the account's settings). */
    @Nullable
    public String getReadingNotebookGuid() { return stringSetting("reading_notebook_guid"); }
    /**
     * Overwrites any earlier guid. Passing null removes the key, so getReadingNotebookGuid then
     * returns null.
     */
    public void setReadingNotebookGuid(String guid) {
        SharedPreferences prefs = getPrefs();
        if (prefs != null) prefs.edit().putString("reading_notebook_guid", guid).apply();
    }
    /** A notebook the reading notes go into was written locally: it is the reading notebook until its upload is registered. */
    public void onNotebookUpdated(String guid) { setReadingNotebookGuid(guid); }
    /**
     * Reads with a null default, so an absent key gives null. If the key holds a non-string value,
     * getString throws ClassCastException.
     */
    private String stringSetting(String key) {
        SharedPreferences prefs = getPrefs();
        return prefs != null ? prefs.getString(key, null) : null;
    }
}

/*
 * Gives an AppAccountInfo that holds no account data: each getter answers with a fixed default
 * (false, 0, null, an empty string, BASIC, a fixed string literal, an empty list or one shared
 * ProgressNotification), and each setter or clear method discards its arguments. INSTANCE is built
 * once by the private constructor, which sets the base-class account before it builds the
 * ProgressNotification later handed out by getViewOptions(). Most methods first pass a warning
 * message and a null throwable to the shared LOG, and a minority skip logging. Apart from
 * isSyncInProgress(), which reads ServerUrls each time, no result depends on earlier calls, so a
 * setter followed by its getter still gives the default.
 */
package com.evernote.client;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;

import java.util.Collections;
import java.util.List;

import payment.PayChannel;
import com.evernote.ui.helper.ProgressNotification;
import logging.TaggedLogger;
import session.SessionState;
import tiers.AccountLimits;
import tiers.ServiceLevel;
import tiers.SuperVipChannel;
import tiers.UserAttributes;
import tiers.UserContact;

/**
 * No-op AppAccountInfo: every call returns a default value, most of them after logging a warning.
 */
final class NoOpAccountInfo extends AppAccountInfo {

    /**
     * Declared above INSTANCE because static fields are initialized in textual order; LOG is
     * therefore already assigned when INSTANCE's constructor runs, so any logging method reached
     * from that constructor finds it set.
     */
    private static final TaggedLogger LOG = TaggedLogger.forName(NoOpAccountInfo.class.getSimpleName());

    /**
     * The private constructor is called only here, so every caller shares this one object and the
     * single ProgressNotification it builds.
     */
    public final static NoOpAccountInfo INSTANCE = new NoOpAccountInfo();

    /**
     * Despite its name, this holds the ProgressNotification that getViewOptions() returns;
     * setAccountLimits() and setViewOptions() both leave it unchanged.
     */
    private final ProgressNotification accountLimits;

    /**
     * Private, so code outside this class reaches the object only through INSTANCE.
     */
    private NoOpAccountInfo() {
        // Java requires the base-class constructor to run first, so AppAccountInfo is set up
        // before setAccount() below is called on it.
        super(0);
        // This must run before the next line. The ProgressNotification constructor is passed
        // getAccount(), so setting the account first makes the notification carry this no-op
        // account (the placeholder account built on this info) rather than null.
        setAccount(new InfoAccount(this, false));
        // This is built once and shared by every caller of getViewOptions(). setViewOptions() never
        // replaces it, so every caller sees this same object for as long as INSTANCE lives.
        accountLimits = new ProgressNotification(getAccount(), -1, 2, false, null, null, 56);
    }

    /**
     * Returns a non-null BASIC, so callers can compare or dereference the result directly, unlike
     * getServiceLevel(), which returns null.
     */
    @Override
    public ServiceLevel getBusinessServiceLevel() {
        LOG.warnWithThrowable("Called on no-op PeanutsLevel account info", null);
        return ServiceLevel.BASIC;
    }

    /**
     * The empty string lets callers dereference the result safely: calling length() on it gives 0
     * rather than throwing.
     */
    @Override
    public String getAccountAlias() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return "";
    }

    @Override
    public long getAccountCreationTime() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        // This is always 0, because setAccountCreationTime() does not store anything.
        return 0;
    }

    /**
     * Reports the account as not activated on every call, whatever was passed to any setter
     * before.
     */
    @Override
    public boolean isAccountActivated() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setAccountCreationTime(long accountId) {
        // The id is dropped, and getAccountCreationTime() still returns 0 afterwards.
        LOG.warnWithThrowable("Called on no-op account info", null);

    }

    /**
     * Both arguments are dropped, so setLastSyncTime(42, true) followed by getLastSyncTime() still
     * yields 0.
     */
    @Override
    public void setLastSyncTime(long userId, boolean userIdSet) {
        LOG.warnWithThrowable("Called on no-op account info", null);

    }

    /**
     * Returns 0, which agrees with isBusinessAccount() returning false; setBusinessId() cannot
     * change it.
     */
    @Override
    public long getBusinessId() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return 0;
    }

    @Override
    public String getBusinessName() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        // This returns null, while getAccountAlias() returns an empty string. Callers must not
        // assume the String getters here agree on how they report "no value".
        return null;
    }

    @Override
    public int getBusinessUserCount() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return 0;
    }

    @Override
    public boolean isBusinessAccount() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return false;
    }

    /**
     * The value is discarded, so getBusinessId() keeps returning 0 after this call.
     */
    @Override
    public void setBusinessId(long syncTime) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    /**
     * Returns null without logging, so a caller that skips its request when the token is null does
     * so with no warning in the log for this call. setAuthToken() cannot change the result.
     */
    @Override
    public String getAuthToken() {
        return null;
    }

    /**
     * The expiration time is discarded, and nothing in this class reads it later.
     */
    @Override
    public void setBusinessExpirationTime(long lastSuccessfulSync) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    /**
     * Both arguments are dropped, so getBusinessName() keeps returning null after
     * setBusinessName("x", true).
     */
    @Override
    public void setBusinessName(String cachedInfo, boolean isCached) {
        LOG.warnWithThrowable("Called on no-op account info", null);

    }

    /**
     * Always 0; setLoginChallengeCount() discards its value, so the count never rises above 0.
     */
    @Override
    public int getLoginChallengeCount() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return 0;
    }

    /**
     * Returns null, and setBusinessAuthToken() stores nothing, so a later call still gives null.
     */
    @Override
    public String getBusinessAuthToken() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return null;
    }

    @Override
    public String getBusinessNoteStoreUrl() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return null;
    }

    /**
     * Reports no admin role; setBusinessAdmin(true) does not change this answer.
     */
    @Override
    public boolean isBusinessAdmin() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setBusinessAdmin(boolean value) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    /**
     * Both the value and the flag are dropped, so getBusinessAuthExpiration() stays 0.
     */
    @Override
    public void setBusinessAuthExpiration(long value, boolean flag) {
        LOG.warnWithThrowable("Called on no-op account info", null);

    }

    /**
     * Each call returns the same object built in the constructor, so a == test between two results
     * is true.
     */
    @Override
    @NonNull
    public ProgressNotification getViewOptions() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return accountLimits;
    }

    @Override
    public void setViewOptions(@NonNull ProgressNotification record) {
        // The record is dropped, and getViewOptions() keeps returning the constructor's object.
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public String getBusinessShardId() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        // This returns an empty string rather than null, as getAccountAlias() and getEmail() do.
        return "";
    }

    /**
     * Returns 0 even directly after setBusinessAuthExpiration(1000, true).
     */
    @Override
    public long getBusinessAuthExpiration() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return 0;
    }

    /**
     * Returns 0 whatever role setBusinessUserRole() was given.
     */
    @Override
    public int getBusinessUserRole() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return 0;
    }

    /**
     * Returns 0 without logging, unlike getBusinessUserRole() just above.
     */
    @Override
    public int getBusinessNoteCount() {
        return 0;
    }

    /**
     * Reports business sync as off on every call.
     */
    @Override
    public boolean isBusinessSyncEnabled() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return false;
    }

    /**
     * The shard id is discarded, so getBusinessShardId() keeps returning the empty string.
     */
    @Override
    public void setBusinessShardId(String blogName) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public void setBusinessAuthToken(String blogName) {
        LOG.warnWithThrowable("Called on no-op account info", null);

    }

    /**
     * There is no business data to clear, so this only logs; the business getters give the same
     * defaults before and after it.
     */
    @Override
    public void clearBusinessInfo() {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    /**
     * Returns 0 even after setBusinessUserId(7).
     */
    @Override
    public long getBusinessUserId() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return 0;
    }

    @Override
    public long getBusinessUploadLimit() {
        // This returns 0 without logging, while its neighbours getBusinessUserId() and
        // getBusinessUploaded() do log.
        return 0;
    }

    @Override
    public long getBusinessUploaded() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return 0;
    }

    /**
     * Returns 0 without logging, while setLinkedTagCount() logs and discards its value.
     */
    @Override
    public int getLinkedTagCount() {
        return 0;
    }

    /**
     * The type argument is never read, so the answer is false for any value, such as 0, -1 or
     * Integer.MAX_VALUE.
     */
    @Override
    public boolean hasBusinessPermission(int type) {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return false;
    }

    /**
     * Both arguments are dropped, so getBusinessNoteStoreUrl() keeps returning null.
     */
    @Override
    public void setBusinessNoteStoreUrl(String linkedGuid, boolean isCached) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public void setBusinessWebPrefixUrl(String linkedGuid) {
        LOG.warnWithThrowable("Called on no-op account info", null);

    }

    /**
     * Only logs; getBusinessAuthToken() is null before and after this call.
     */
    @Override
    public void clearBusinessAuth() {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    /**
     * Returns null, and setBusinessWebPrefixUrl() stores nothing, so this never changes.
     */
    @Override
    public String getBusinessWebPrefixUrl() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return null;
    }

    /**
     * This returns null, unlike getBusinessServiceLevel(), getEffectiveServiceLevel() and
     * getPendingServiceLevel(), which return BASIC. Callers of this getter need their own null check.
     */
    @Override
    public ServiceLevel getServiceLevel() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return null;
    }

    /**
     * Returns null, and setDefaultNotebookGuid() drops its arguments, so the guid stays unset.
     */
    @Override
    public String getDefaultNotebookGuid() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return null;
    }

    /**
     * Returns false; setBobUser() discards both of its flags, so the answer never changes.
     */
    @Override
    public boolean isBobUser() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setBusinessUserId(long value) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public void setDefaultNotebookGuid(String scratchText, boolean hasScratchText) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public void setBobUser(boolean webAvailable, boolean wasRelaunchedFromExploreIntent) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    /**
     * Returns 0; setDefaultNotebookType() stores nothing.
     */
    @Override
    public int getDefaultNotebookType() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return 0;
    }

    /**
     * Returns 0 even after setLastLoginTime(500, true).
     */
    @Override
    public long getLastLoginTime() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return 0;
    }

    @Override
    public long getLastSyncTime() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return 0;
    }

    /**
     * Returns null; setDefaultBusinessNotebookGuid() discards both of its arguments.
     */
    @Override
    public String getDefaultBusinessNotebookGuid() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return null;
    }

    /**
     * Returns null; setBusinessUsername() discards its arguments.
     */
    @Override
    public String getBusinessUsername() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return null;
    }

    /**
     * Returns false even after setEmailVerified(true).
     */
    @Override
    public boolean isEmailVerified() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return false;
    }

    /**
     * Returns false even after setTagsSynced(true).
     */
    @Override
    public boolean isTagsSynced() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setEmailVerified(boolean contentLoadErrorReported) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public void setLastLoginTime(long latestUserInfoUsn, boolean hasLatestUserInfo) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public void setDefaultNotebookType(int updateInfoVersion) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public String getEmail() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        // This returns an empty string rather than null, unlike the neighbouring getFullName() and
        // getIncomingEmailAddress().
        return "";
    }

    /**
     * Returns null even after setFullName("x"), since that setter only logs.
     */
    @Override
    public String getFullName() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return null;
    }

    @Override
    public String getIncomingEmailAddress() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return null;
    }

    @Override
    public boolean isIncomingEmailEnabled() {
        // This returns false, like the other boolean getters here, and it logs nothing. Code that
        // branches on it takes the "not set" path when there is no real account.
        return false;
    }

    /**
     * Both flags are dropped, so isIncomingEmailEnabled() keeps returning false.
     */
    @Override
    public void setIncomingEmailEnabled(boolean hasFullPromo, boolean hasNag) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public void setDefaultBusinessNotebookGuid(String prefName, boolean hasUserMadeEdits) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public void setLastUploadResetTime(long latestImageUsn, boolean hasLatestImage) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    /**
     * Returns 0; setLastUploadResetTime() stores nothing.
     */
    @Override
    public long getLastUploadResetTime() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return 0;
    }

    @Override
    @NonNull
    public String getDisplayName() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return "https://cscan.app.example/cardagain";
    }

    /**
     * The key is never read, so every key, null included, gives 0.
     */
    @Override
    public int getIntSetting(String key) {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return 0;
    }

    @Override
    @NonNull
    public String getUsername() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return "";
    }

    /**
     * Reports not logged in on every call; no setter in this class can change that.
     */
    @Override
    public boolean isLoggedIn() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return false;
    }

    /**
     * Neither the attributes nor the notify flag is read, so the result is false for any input,
     * null included.
     */
    @Override
    public boolean updateUserAttributes(UserAttributes attributes, boolean notify) {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return false;
    }

    /**
     * Both arguments are dropped, so getLastActiveTime() stays 0.
     */
    @Override
    public void setLastActiveTime(long cardUsn, boolean hasCardUsn) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    /**
     * The value is discarded, so getQuotaResetTime() keeps returning 0.
     */
    @Override
    public void setQuotaResetTime(long billingUsn, boolean hasBillingUsn) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public long getQuotaResetTime() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return 0;
    }

    /**
     * Returns null; setLastErrorMessage() stores nothing.
     */
    @Override
    public String getLastErrorMessage() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return null;
    }

    /**
     * Returns 0 even after setLinkedNotebookCount(3).
     */
    @Override
    public int getLinkedNotebookCount() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return 0;
    }

    /**
     * Returns null; setNoteStoreUrl() drops both of its arguments.
     */
    @Override
    public String getNoteStoreUrl() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return null;
    }

    /**
     * Returns false even after setOnboardingComplete(true, true).
     */
    @Override
    public boolean isOnboardingComplete() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setOnboardingComplete(boolean isPremium, boolean hasIdentity) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public void setLinkedNotebookCount(int supportNoticeDaysLeft) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    /**
     * Empty body with no log, unlike setLinkedNotebookCount() above; getUserAccountType() logs and
     * returns 0 regardless.
     */
    @Override
    public void setUserAccountType(int ssa) {

    }

    /**
     * Empty and silent, while getLastSeenTime() logs and returns 0.
     */
    @Override
    public void setLastSeenTime(long myToken) {
    }

    /**
     * Returns null; setLocale() discards its value.
     */
    @Override
    public String getLocale() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return null;
    }

    /**
     * Returns 0; setNotebookCount(5, true) does not change it.
     */
    @Override
    public int getNotebookCount() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return 0;
    }

    @Override
    public String getPhotoUrl() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return null;
    }

    /**
     * Returns false, and isPremiumExpired() also returns false, so callers see an account that is
     * neither premium nor expired.
     */
    @Override
    public boolean isPremium() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setLastErrorMessage(String versionConflictQueue, boolean hasVersionConflictsPending) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public void setNotebookCount(int conflict, boolean isFromConflict) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public void setTagLimit(int error) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    /**
     * Silent, and getNotebookLimit() is silent too, so this setter-getter pair leaves nothing in
     * the log.
     */
    @Override
    public void setNotebookLimit(int attachmentInSenseCache) {

    }

    @Override
    public void setSavedSearchLimit(int editDuration) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    /**
     * Both arguments are dropped; after setNoteCount(5, true), getNoteCount() still gives 0.
     */
    @Override
    public void setNoteCount(int idPointer, boolean hasPointer) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public void setPendingEmail(String remota_xyz, boolean isRemoteTokenAvailable) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public int getNoteCount() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return 0;
    }

    /**
     * Returns 0, so a caller computing getNoteLimit() - getNoteCount() gets 0 - 0 = 0.
     */
    @Override
    public int getNoteLimit() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return 0;
    }

    /**
     * Returns null, while getBusinessShardId() returns an empty string.
     */
    @Override
    public String getShardId() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return null;
    }

    /**
     * Returns false even after setTrialActive(true, true).
     */
    @Override
    public boolean isTrialActive() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setLegacyAuthToken(String paywallContext) {
        LOG.warnWithThrowable("Called on no-op account info", null);

    }

    @Override
    public void setTrialActive(boolean showAllPurchases, boolean showUserSurvey) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    /**
     * The limit is discarded, so getUploadLimit() stays 0.
     */
    @Override
    public void setUploadLimit(long hlUsn) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    /**
     * Returns null; setReferralCode() drops both of its arguments.
     */
    @Override
    public String getReferralCode() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return null;
    }

    @Override
    public int getReminderCount() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return 0;
    }

    /**
     * Returns null; setTimeZone() stores nothing.
     */
    @Override
    public String getTimeZone() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return null;
    }

    /**
     * Always false, while isSyncInProgress() reads ServerUrls and can return true, so a caller can
     * see sync in progress and sync disabled at the same time.
     */
    @Override
    public boolean isSyncEnabled() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return false;
    }

    /**
     * All eleven int arguments are discarded after one warning.
     */
    @Override
    public void setCounts(int highDprThreshold, int smartFilingThreshold, int atReconciliationThreshold, int pc, int as, int bh, int unifiedUsn, int privateDismissalWindow, int privatePropUpdateInterval, int atsThreshold, int maxNotehistoryRecords) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    /**
     * Both arguments are dropped, so getPremiumExpiration() stays 0.
     */
    @Override
    public void setPremiumExpiration(long value, boolean flag) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    /**
     * Only logs; there is no sync state here to reset.
     */
    @Override
    public void clearSyncState() {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    /**
     * Returns null; setServiceHost() stores nothing.
     */
    @Override
    public String getServiceHost() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return null;
    }

    @Override
    public String getUserStoreUrl() {
        // This returns null without logging, while getServiceHost() logs.
        return null;
    }

    /**
     * Returns 0; setSavedSearchCount() discards its value.
     */
    @Override
    public int getSavedSearchCount() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return 0;
    }

    @Override
    public boolean isSnoteEnabled() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return false;
    }

    @Override
    public boolean isTwoFactorEnabled() {
        // This returns false without logging, while isSnoteEnabled() logs.
        return false;
    }

    /**
     * Both flags are dropped, so isTwoFactorEnabled() keeps returning false.
     */
    @Override
    public void setTwoFactorEnabled(boolean obnevioEnabled, boolean showLaunchDialog) {
        LOG.warnWithThrowable("Called on no-op account info", null);

    }

    @Override
    public void setSyncEnabled(boolean showConfidentialDialog, boolean jisInstallRequired) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public void setReminderCount(int installedPlugin, boolean hasPlugin) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    /**
     * Returns null even after setWebPrefixUrl("x", true).
     */
    @Override
    public String getWebPrefixUrl() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return null;
    }

    @Override
    public int getShortcutCount() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return 0;
    }

    @Override
    public int getNotebookLimit() {
        // This returns 0 without logging, unlike getShortcutCount().
        return 0;
    }

    /**
     * Returns false even after setUploadLimitReached(true), and getUploadLimit() and getUploaded()
     * both give 0.
     */
    @Override
    public boolean isUploadLimitReached() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return false;
    }

    /**
     * The key is never read, so the answer is false for any key.
     */
    @Override
    public boolean hasPreference(String key) {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return false;
    }

    /**
     * The task is dropped, so isPendingTask() still returns false for it.
     */
    @Override
    public void clearPendingTask(@NonNull PendingAccountTask task) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public void setServiceHost(String thrift) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public void setUserStoreUrl(String host, boolean overrideSslCertificate) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public String getSecondaryEmail() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return null;
    }

    /**
     * Returns null; setAvatarPath() stores nothing, and isAvatarOutdated() returns false.
     */
    @Override
    public String getAvatarPath() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return null;
    }

    @Override
    public boolean isAvatarOutdated() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return false;
    }

    /**
     * Only logs; getAvatarPath() is null before and after.
     */
    @Override
    public void clearAvatar() {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    /**
     * Both arguments are dropped; after setIntSetting("k", 5), getIntSetting("k") still returns 0.
     */
    @Override
    public void setIntSetting(String host, int port) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public void setWebPrefixUrl(String authToken, boolean authTokenUpdated) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public void setUploadLimitReached(boolean sharedNotebookChange) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public String getLastSyncNotebookGuid() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return null;
    }

    /**
     * Returns 0; setSyncUpdateCount() discards its value.
     */
    @Override
    public long getSyncUpdateCount() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return 0;
    }

    /**
     * Returns false even after setFullSyncRequired(true, true).
     */
    @Override
    public boolean isFullSyncRequired() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return false;
    }

    /**
     * The listener is not stored or passed on, so it never gets a callback, and the order of
     * register and unregister calls has no effect.
     */
    @Override
    public void registerPrefListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        LOG.warnWithThrowable("Called on no-op account info", null);

    }

    @Override
    public void setSecondaryEmail(String emailForDeletion) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public void setSavedSearchCount(int janktifyscore) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public void setLastSyncNotebookGuid(String accountLimits, boolean hasNotebookRecommendations) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public long getUploadLimit() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return 0;
    }

    /**
     * The key is never read; every key gives 0, including after setLongSetting(key, 9).
     */
    @Override
    public long getLongSetting(String key) {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return 0;
    }

    /**
     * Returns false even after setInitialSyncDone(true, true).
     */
    @Override
    public boolean isInitialSyncDone() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return false;
    }

    /**
     * The value is dropped silently, while setSyncUpdateCount() logs.
     */
    @Override
    public void setReminderSyncTime(long bizId) {

    }

    /**
     * The array is neither kept nor read; getEncryptionKey() returns a new zero-length array
     * regardless of what was passed here.
     */
    @Override
    public void setEncryptionKey(byte[] sessionId) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public void setSyncUpdateCount(long bizUserId) {
        LOG.warnWithThrowable("Called on no-op account info", null);

    }

    @Override
    public void setShortcutCount(int bizReadableSyncStateVersion, boolean hasUpdatedBizReadableSyncState) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public String getWebsiteUrl() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return null;
    }

    @Override
    public long getLastActiveTime() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return 0;
    }

    @Override
    public boolean isUpsellCheckActive() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return false;
    }

    /**
     * Both arguments are dropped, so getFamilyName() keeps returning null.
     */
    @Override
    public void setFamilyName(String value, boolean flag) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public void setUpsellDismissed(boolean flag) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public void unregisterPrefListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    /**
     * Returns 0 even after setUploaded(100, true).
     */
    @Override
    public long getUploaded() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return 0;
    }

    @Override
    public long getLastSeenTime() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return 0;
    }

    /**
     * Returns 0, and setReminderSyncTime() stores nothing.
     */
    @Override
    public long getReminderSyncTime() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return 0;
    }

    /**
     * Returns null; setSyncStatusMessage() drops its value.
     */
    @Override
    public String getSyncStatusMessage() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return null;
    }

    @Override
    public String getFamilyName() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return null;
    }

    @Override
    public boolean isSyncInProgress() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        // This is the one getter whose result is not a constant. It reads ServerUrls'
        // singleton on every call, so two calls can return different values even though this
        // object holds no state of its own. It still logs the warning before reading.
        return ServerUrls.getInstance().isEnabled();
    }

    /**
     * Returns false even after setAdvisoryShown(true).
     */
    @Override
    public boolean isAdvisoryShown() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setUploaded(long lastShownWhatsNew, boolean hasShownWhatsNew) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public void setFullSyncRequired(boolean migratable, boolean contentCacheCleared) {
        LOG.warnWithThrowable("Called on no-op account info", null);

    }

    @Override
    public void setSyncStatusMessage(String uploadOrderingGuid) {
        LOG.warnWithThrowable("Called on no-op account info", null);

    }

    @Override
    public void setTagCount(int pendingSnSyncInfo, boolean hasSnSyncInfo) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    /**
     * Empty and silent, while getSkitchLimit() logs and returns 0.
     */
    @Override
    public void setSkitchLimit(int value) {
    }

    /**
     * Returns null while getEffectiveServiceLevel() returns BASIC, so callers can't derive one
     * answer from the other here.
     */
    @Override
    public String getServiceLevelName() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return null;
    }

    /**
     * Returns 0 even after setUserId(12).
     */
    @Override
    public long getUserId() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return 0;
    }

    /**
     * Returns 0; setSyncStatusProgress() drops both of its arguments.
     */
    @Override
    public int getSyncStatusProgress() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return 0;
    }

    @Override
    public long getPremiumExpiration() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return 0;
    }

    @Override
    public long getLastAdvisoryTime() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return 0;
    }

    @Override
    public boolean isSavedSearchesSynced() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return false;
    }

    @Override
    public boolean isPhoneVerified() {
        // This returns false without logging, unlike isSavedSearchesSynced().
        return false;
    }

    /**
     * The value is dropped, so getEmail() keeps returning the empty string.
     */
    @Override
    public void setEmail(String jaId) {
        LOG.warnWithThrowable("Called on no-op account info", null);

    }

    @Override
    public void setFullName(String appId) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public void setUserId(long splitImpressionTimestamp) {
        LOG.warnWithThrowable("Called on no-op account info", null);

    }

    @Override
    public void setLinkedTagCount(int resultDef, boolean hasReceivedResultDef) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public void setSyncStatusProgress(int value, boolean flag) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    /**
     * This does nothing and logs nothing, whereas clearAvatar() logs.
     */
    @Override
    public void clearPendingTasks() {
    }

    @Override
    public int getSkitchLimit() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return 0;
    }

    /**
     * Returns 0; setUpdateSequenceNumber() stores nothing.
     */
    @Override
    public long getUpdateSequenceNumber() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return 0;
    }

    /**
     * Never throws, but because it declares the checked Exception, callers reaching it through
     * this type must still catch or declare Exception.
     */
    @Override
    public long getLatestRemoteUsnNewerThread() throws Exception {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return 0;
    }

    @Override
    public long getBusinessAuthTime() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return 0;
    }

    /**
     * Returns false even after setAccountLocked(true).
     */
    @Override
    public boolean isAccountLocked() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return false;
    }

    @Override
    public boolean isEmailUpdatePending() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setUsername(String featureToggles) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public void setAccountLocked(boolean initialSyncComplete) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public void setSyncStatusFlags(int fbIdentifierHash, boolean hasFbIdentifierHash) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public void setNickname(String sessionToken) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public void setAdvisoryShown(boolean success) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public void setLongSetting(String taskId, long now) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    /**
     * Empty and silent; the contact is neither stored nor logged.
     */
    @Override
    public void setUserContact(UserContact superVipSupportCallback) {

    }

    /**
     * Returns null; setNoteStoreHost() stores nothing.
     */
    @Override
    public String getNoteStoreHost() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return null;
    }

    /**
     * Returns 0 even after setBusinessUpdateSequenceNumber(10, true).
     */
    @Override
    public long getBusinessUpdateSequenceNumber() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return 0;
    }

    @Override
    public boolean isBusinessInitialSyncDone() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setNoteStoreUrl(String cardBanner, boolean canGetCardBanner) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public void setInitialSyncDone(boolean hasBillingUpgradeUrl, boolean hasUpgradeReason) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public void setUpdateSequenceNumber(long ubsTokenVersion) {
        LOG.warnWithThrowable("Called on no-op account info", null);

    }

    @Override
    public void setLocale(String email) {
        LOG.warnWithThrowable("Called on no-op account info", null);

    }

    /**
     * Returns null; setNickname() discards its value.
     */
    @Override
    public String getNickname() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return null;
    }

    @Override
    public String getPhoneNumber() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return null;
    }

    /**
     * Returns 0; setSyncStatusFlags() drops both of its arguments.
     */
    @Override
    public int getSyncStatusFlags() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return 0;
    }

    /**
     * Returns false even after setFreeTrialEligible(true, true).
     */
    @Override
    public boolean isFreeTrialEligible() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setOpenIdProvider(String value, boolean flag) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public void setUserStoreHost(String value, boolean flag) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public void setPhoneVerified(boolean first, boolean second) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    /**
     * The argument is never read, so every int, 0 or negative included, gives null.
     */
    @Override
    public String getSettingText(int currentAccountId) {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return null;
    }

    @Override
    public String getLoginMethod() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return null;
    }

    /**
     * Returns 0 on every call.
     */
    @Override
    public int getSyncStatusCode() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return 0;
    }

    @Override
    public String getOpenIdProvider() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return null;
    }

    @Override
    public String getUserStoreHost() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return null;
    }

    /**
     * Returns false even after setSsoUser(true), and getSsoProvider() returns null.
     */
    @Override
    public boolean isSsoUser() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setNoteLimit(int updateAppCount, boolean hasUpdateAppCount) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public void setTimeZone(String authStackReason) {
        LOG.warnWithThrowable("Called on np-op account info", null);
    }

    @Override
    public void setFreeTrialEligible(boolean first, boolean second) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public void setSsoProvider(String alternativeLoginReason) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public void setReferralSource(String reauthFinalDest) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public void setBusinessUpdateSequenceNumber(long versionTokenUsn, boolean hasVersionTokenUsn) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public void setPlaceCount(int notebookLinks, boolean hasNotebookLinks) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public void setEmailUpdatePending(boolean first, boolean second) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public String getClientId() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return null;
    }

    /**
     * Returns 0 even after setPlaceCount(3, true).
     */
    @Override
    public int getPlaceCount() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return 0;
    }

    @Override
    public boolean isEmailConfirmationPending() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setSkitchCount(int passphraseCacheTime, boolean passphraseRequired) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public void setSsoUser(boolean kvFetchRequired) {
        LOG.warnWithThrowable("Called on np-op account info", null);
    }

    @Override
    public void setPhotoUrl(String fontPrefs) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public void setEmailConfirmationPending(boolean fontUpgradeRequired) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    /**
     * Returns null; setSsoProvider() stores nothing.
     */
    @Override
    public String getSsoProvider() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return null;
    }

    @Override
    public long getLastUnreadCheckTime() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return 0;
    }

    @Override
    public String getReferralSource() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return null;
    }

    @Override
    public boolean isReferralLaunched() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setBusinessLogoUrl(String value) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public void setBusinessAuthTime(long localAccountId) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public void setLastUnreadCheckTime(long lastEmailSendZeroClassificationTimeMs, boolean hasLastEmailSendZeroClassificationTimeMs) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    /**
     * Returns 0 on every call.
     */
    @Override
    public int getReferralUpsellTimes() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return 0;
    }

    /**
     * This returns null; there is no session state to report for this account.
     */
    @Override
    public SessionState getSessionState() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return null;
    }

    @Override
    public boolean isNotebookSubscriptionBannerDismissed() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setBusinessDescription(String value) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public void setLastAdvisoryTime(long value, boolean flag) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public void setLastUpsellTime(long value, boolean flag) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    @Nullable
    public String getBusinessLogoUrl() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return null;
    }

    @Override
    @NonNull
    public String getAccountIdentifier() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return "https://app.example";
    }

    /**
     * Returns 0 even after setReferralCount(4, true).
     */
    @Override
    public int getReferralCount() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return 0;
    }

    @Override
    public void setAccountIdentifier(String value, boolean flag) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public void setReferralCount(int value, boolean flag) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public String getCountryCode() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return null;
    }

    /**
     * Returns null; setBusinessEmail() stores nothing.
     */
    @Override
    public String getBusinessEmail() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return null;
    }

    /**
     * This always returns false, which matches clearPendingTask() and addPendingTask() discarding
     * their task. Setting a task and then checking for it still gives false.
     */
    @Override
    public boolean isPendingTask(@NonNull PendingAccountTask task) {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return false;
    }

    /**
     * All three arguments are dropped, so hasBusinessNotebooks() keeps returning false.
     */
    @Override
    public void setBusinessNotebook(String host1, int port1, boolean authTokenUpdated1) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public void setTrialUsed(boolean isFlagWithAccountNoCheck) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public void setBusinessUserCount(int notebookRestriction) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    /**
     * Returns false even after setTrialUsed(true).
     */
    @Override
    public boolean isTrialUsed() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return false;
    }

    @Override
    public boolean hasBusinessNotebooks() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return false;
    }

    /**
     * Returns 0, so a caller's check such as size <= getMaxNoteSize() holds only for size 0;
     * setMaxNoteSize() cannot raise it.
     */
    @Override
    public long getMaxNoteSize() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return 0;
    }

    @Override
    public boolean isLinkedNotebooksSynced() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setLinkedNotebooksSynced(boolean flag) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public void setSavedSearchesSynced(boolean first, boolean second) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public void setLoginChallengeCount(int value, boolean flag) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public void setMaxNoteSize(long value, boolean flag) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    /**
     * Empty and silent, and getSuperVipChannel() returns null without logging whatever was passed
     * here.
     */
    @Override
    public void setSuperVipChannel(SuperVipChannel channel) {
    }

    @Override
    public boolean isOfflineNotebooksEnabled() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return false;
    }

    /**
     * Returns null; setEmailDomain() discards its value.
     */
    @Override
    public String getEmailDomain() {
        LOG.warnWithThrowable("Called on np-op account info", null);
        return null;
    }

    /**
     * Returns 0, the same limit getMaxNoteSize() reports.
     */
    @Override
    public long getMaxResourceSize() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return 0;
    }

    @Override
    public boolean isBusinessUploadLimitReached() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setBusinessUserRole(int crossAccountReminderMinDistance) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public void setOfflineNotebooksEnabled(boolean enabled, boolean serviceEnabled) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public void setCountryCode(String url, boolean cameraRequired) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public void setSharedNotebookCount(int labelSyncVersion, boolean isUsingDirtyList) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    /**
     * Returns false even after setPasscodeEnabled(true, true).
     */
    @Override
    public boolean isPasscodeEnabled() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return false;
    }

    /**
     * Reports no password on every call, and getPasswordChangeTime() returns 0.
     */
    @Override
    public boolean hasPassword() {
        LOG.warnWithThrowable("Called on np-op account info", null);
        return false;
    }

    @Override
    public long getPasswordChangeTime() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return 0;
    }

    @Override
    public boolean isPremiumExpired() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setBusinessNoteCount(int sfCategoriesTimeoutSec, boolean sfCategoryObserve) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public void setPasscodeEnabled(boolean enabled, boolean overlayEnabled) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public void setPasswordChangeTime(long oxoAnimationDelayMs) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public void setEmailDomain(String url) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public boolean isPushNotificationEnabled() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return false;
    }

    /**
     * Returns null like getServiceLevel(), not BASIC like getEffectiveServiceLevel();
     * setPreviousServiceLevel() cannot change it.
     */
    @Override
    public ServiceLevel getPreviousServiceLevel() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return null;
    }

    @Override
    public boolean isReminderEmailEnabled() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setClientId(String confMode, boolean firstConf) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public void setPushNotificationEnabled(boolean clipperInstalled, boolean clipperConf) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public void setUpdatedBusinessNoteCount(int conflictSecondsLeft, boolean isFirstPass) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public void setLoginMethod(String email2, boolean primary) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public boolean isSearchIndexed() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return false;
    }

    /**
     * Collections.emptyList() is an immutable, shared list, so a caller that calls add() on the
     * result gets UnsupportedOperationException; reading or iterating it is fine.
     */
    @Override
    public List<Pair<String, String>> getInfoList() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return Collections.emptyList();
    }

    @Override
    public boolean isSearchIndexingInProgress() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setAccountAlias(String email) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public void setReminderEmailEnabled(boolean showDumpTip, boolean editedSuggestions) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public void setNoteStoreHost(String phoneNumber) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public void setBusinessEmail(String dataBaseName) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public boolean isSharingEnabled() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return false;
    }

    /**
     * Returns null, so callers that read from the result need their own null check.
     */
    @Override
    public PayChannel getBusinessInfo() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return null;
    }

    /**
     * Returns 0 even after setLastBusinessSyncTime(99).
     */
    @Override
    public long getLastBusinessSyncTime() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return 0;
    }

    @Override
    public boolean isSharedNotebooksSynced() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setLastBusinessSyncTime(long consecutiveUgcLimitViolations) {
        LOG.warnWithThrowable("Called on no-op account info", null);

    }

    @Override
    public void setSearchIndexed(boolean yentaPollRequired) {
        LOG.warnWithThrowable("Called on no-op account info", null);

    }

    /**
     * Both longs are discarded after one warning.
     */
    @Override
    public void setUploadQuota(long latestRefusalTimeMs, long latestAcceptanceTimeMs) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public void setServiceLevelName(String accept, boolean isStringAccept) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    /**
     * Returns false even after setSyncPending(true).
     */
    @Override
    public boolean isSyncPending() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return false;
    }

    /**
     * The limits are discarded; the accountLimits field is not touched.
     */
    @Override
    public void setAccountLimits(AccountLimits limits) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public void setSearchIndexingInProgress(boolean appMsgUploadProcessed) {
        LOG.warnWithThrowable("Called on no-op account info", null);

    }

    /**
     * All three arguments are dropped after the warning.
     */
    @Override
    public void setBusinessUploadQuota(long scannableImgUploadStrikeCount, long nextScannableImgUploadStrikeReset, boolean reset) {

        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public void setBusinessUsername(String businessSyncState, boolean hasBusinessSyncState) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public boolean isWorkChatEnabled() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return false;
    }

    @Override
    public int getSkitchCount() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return 0;
    }

    @Override
    @NonNull
    public ServiceLevel getEffectiveServiceLevel() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return ServiceLevel.BASIC;
    }

    @Override
    public boolean isUpsellDismissed() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setDeviceName(String businessSyncState) {
        LOG.warnWithThrowable("Called on no-op account info", null);

    }

    @Override
    public void setSyncPending(boolean sharedNotebookChange) {
        LOG.warnWithThrowable("Called on no-op account info", null);

    }

    @Override
    public void setLastRefreshTime(long pearlAnnouncementToClearBasicAccount, boolean hasPearlAnnouncementToClearBasicAccount) {
        LOG.warnWithThrowable("Called on no-op account info", null);

    }

    public void setStringAndFlagH6(String businessSyncState, boolean hasBusinessSyncState) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    /**
     * The context is never read; this logs and returns without other work.
     */
    @Override
    protected void onInit(Context context) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    /**
     * Returns 0; setTagCount() drops both of its arguments.
     */
    @Override
    public int getTagCount() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return 0;
    }

    @Override
    public int getUserAccountType() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return 0;
    }

    @Override
    public boolean isWorkspacesEnabled() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setLastAppErrorTime(long emailServerUsn) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public void setWorkChatEnabled(boolean isReEnablingBusiness, boolean isRemovedFromBusiness) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    /**
     * Both arguments are dropped, so getServiceLevel() keeps returning null.
     */
    @Override
    public void setServiceLevel(ServiceLevel oldSyncStateForNotice, boolean isNeedToShowNotice) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public void setLastLoginFailureTime(long j) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    /**
     * Only logs; getAuthToken() returns null before and after.
     */
    @Override
    public void clearAuth() {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public int getUpdatedBusinessNoteCount() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return 0;
    }

    /**
     * Returns null even after setDeviceName("x").
     */
    @Override
    public String getDeviceName() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return null;
    }

    @Override
    public boolean isContactsSynced() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setDisplayName(String businessName, boolean isNeedToShowNotice) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public void setIncomingEmailAddress(String imIp) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    /**
     * The task is discarded, so a later isPendingTask(task) returns false.
     */
    @Override
    public void addPendingTask(@NonNull PendingAccountTask task) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public boolean hasLinkedNotebooks() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return false;
    }

    /**
     * Returns null; setPendingEmail() stores nothing.
     */
    @Override
    public String getPendingEmail() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return null;
    }

    @Override
    public boolean isWorkspacesSynced() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setLastFullSyncTime(long mergedCount) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    /**
     * The varargs array is never read, so a call with no keys, several keys or a null array does
     * the same thing: it logs once.
     */
    @Override
    public void removePreferences(String... businessStrings) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public void setPreferredLanguage(String drivePickerAccount, boolean pickerAssociated) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    /**
     * Only logs; getSyncStatusCode(), getSyncStatusFlags() and getSyncStatusProgress() return 0
     * before and after.
     */
    @Override
    public void resetSyncStatus() {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public int getTagLimit() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return 0;
    }

    @Override
    public long getLastAppErrorTime() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return 0;
    }

    @Override
    public boolean isPlacesEnabled() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return false;

    }

    @Override
    public void setShardId(String drivePickerScopeText) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public void clearCounts() {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    /**
     * Returns null, not an empty LiveData, so a caller must check for null before calling
     * observe() on it.
     */
    @Override
    public LiveData<Integer> getCountLiveData() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return null;
    }

    /**
     * Returns null; setPreferredLanguage() drops its arguments.
     */
    @Override
    public String getPreferredLanguage() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return null;
    }

    @Override
    public boolean isSkitchEnabled() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setPlacesEnabled(boolean flag) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public void setLinkedNotebookLimit(int queryInterval) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public void setLastLogoutTime(long queryTime, boolean queryExists) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    /**
     * Both arguments are dropped, so getAuthToken() keeps returning null.
     */
    @Override
    public void setAuthToken(String phoneNumber, boolean phoneSet) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public boolean isMarketEnabled() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return false;
    }

    @Override
    public long getLastFullSyncTime() {
        // This returns 0 without logging, while getLastLoginFailureTime() logs.
        return 0L;
    }

    @Override
    public long getLastLoginFailureTime() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return 0;
    }

    @Override
    public void setSkitchEnabled(boolean reinitNeeded, boolean loaEnabledNeeded) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public void setSharedNotebookLimit(int crossAccountReminderMinDistance) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public void setWebsiteUrl(String propertyOverrideFile, boolean hasPropertyOverrideFile) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public void setAvatarPath(String image, boolean imageReady) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public ServiceLevel getPendingServiceLevel() {
        // This returns BASIC rather than null, like getBusinessServiceLevel() and
        // getEffectiveServiceLevel(). Its message text differs from the common one, so searching
        // for the shared message misses it.
        LOG.warnWithThrowable("Called on no-op AILevel account info", null);
        return ServiceLevel.BASIC;
    }

    @Override
    public long getLastLogoutTime() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return 0;
    }

    /**
     * The key is never read, so every key gives false.
     */
    @Override
    public boolean getBooleanSetting(String key) {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setSnoteEnabled(boolean duplicateAccount, boolean networkSetup) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public void setReminderLimit(int threadPriority) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public void setPreviousServiceLevel(ServiceLevel oldName, boolean newName) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public int getLinkedNotebookLimit() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return 0;
    }

    /**
     * Returns null without logging.
     */
    @Override
    public SuperVipChannel getSuperVipChannel() {
        return null;
    }

    @Override
    public boolean isExploreEnabled() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setMarketEnabled(boolean limitOnlineServices, boolean allowEdits) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public void setContactsSynced(boolean value) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public void setSyncStatusNotebook(String businessProfileId, boolean businessProfile) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public void setExploreEnabled(boolean businessConfigUpdated, boolean businessPartnersUpdated) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    /**
     * Returns 0 even after setLastRefreshTime(5, true).
     */
    @Override
    public long getLastRefreshTime() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return 0;
    }

    @Override
    public String getSyncStatusNotebook() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return null;
    }

    /**
     * Returns null, and setGivenName() is silent and stores nothing.
     */
    @Override
    public String getGivenName() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return null;
    }

    @Override
    public boolean isUpsellCheckDone() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setTagsSynced(boolean needToShowNotice) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public void setBusinessNotebookCount(int introOtherAppCount) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public void setWorkspacesSynced(boolean storefrontOverlayUpdated) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public void setUpsellCheckDone(boolean startupUpdated, boolean productUpdated) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public void setAvatarUrl(String value, boolean flag) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public void setPhoneNumber(String value) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public void setBusinessSsoUrl(String webSessionToken, boolean valid) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    /**
     * Both arguments are dropped; no account data is written anywhere by this class.
     */
    @Override
    protected void saveAccountData(String persistentGuid, boolean useNoteTitleFromIntent) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public void setNewUser(boolean isPendingFakeWorkChatMessageSetup) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public void setReferralCode(String phonePrefCatalogHash, boolean hasPhonePreferenceCatalogHash) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public void setPremium(boolean hasShownNotesGridIntro, boolean shouldShowNotesGridIntro) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    /**
     * Returns null, so a caller must check before reading or editing preferences through the
     * result.
     */
    @Override
    public SharedPreferences getPrefs() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return null;
    }

    /**
     * Returns false even after setNewUser(true).
     */
    @Override
    public boolean isNewUser() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return false;
    }

    /**
     * Returns a new zero-length array on each call without logging, so the result is never null
     * and a caller's changes to it reach no other caller.
     */
    @Override
    public byte[] getEncryptionKey() {
        return new byte[0];
    }

    /**
     * Returns false without logging, and setBusinessEmailToastSeen() is silent as well.
     */
    @Override
    public boolean isBusinessEmailToastSeen() {
        return false;
    }

    @Override
    public void setGivenName(String callUserJoinBarrage) {
    }

    @Override
    public void setBusinessUploaded(long time) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    /**
     * Empty and silent, so isBusinessEmailToastSeen() stays false.
     */
    @Override
    public void setBusinessEmailToastSeen(boolean flag) {
    }

    @Override
    public void refresh() {
        // Nothing is stored for the no-op account, so there is nothing to re-read.
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

}

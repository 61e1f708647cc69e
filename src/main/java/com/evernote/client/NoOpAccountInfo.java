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
import com.evernote.ui.helper.ProgressHelper;
import com.evernote.ui.helper.ProgressNotification;
import sync.SyncState;
import logging.TaggedLogger;
import tiers.BusinessRole;
import tiers.ServiceLevel;
import tiers.SuperVipChannel;
import tiers.UnitType;
import tiers.UserContact;

/**
 * No-op AppAccountInfo: every call returns a default value, most of them after logging a warning.
 */
final class NoOpAccountInfo extends AppAccountInfo {

    private static final TaggedLogger LOG = TaggedLogger.forName(NoOpAccountInfo.class.getSimpleName());

    /**
     * This is created eagerly when the class loads, and the private constructor keeps it the only
     * instance, so identity checks against INSTANCE hold. All fields are final and no method
     * writes to them, so one instance can be shared by any number of threads.
     */
    public final static NoOpAccountInfo INSTANCE = new NoOpAccountInfo();

    private final ProgressNotification accountLimits;

    private NoOpAccountInfo() {
        super(0);
        // This must run before the next line. The ProgressNotification constructor is passed
        // getAccount(), so setting the account type first makes the notification carry
        // AccountType.F rather than whatever value the superclass constructor left there.
        setAccount(AccountType.F);
        // This is built once and shared by every caller of getRecordR1(). setHelperState() never
        // replaces it, so every caller sees this same object for as long as INSTANCE lives.
        accountLimits = new ProgressNotification(getAccount(), -1, 2, false, null, null, 56);
    }

    @Override
    public ServiceLevel getSyncStateU() {
        // This returns BASIC rather than null, so callers can use the level without a null check.
        // Its message text differs from the common one, so a log search for the shared message
        // will not find this call.
        LOG.warnWithThrowable("Called on no-op PeanutsLevel account info", null);
        return ServiceLevel.BASIC;
    }

    @Override
    public String getAlias() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        // This returns an empty string, not null, unlike most String getters in this class, so
        // callers can call methods on the result directly.
        return "";
    }

    @Override
    public long getAccountIdLong() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        // This is always 0, because setAccountIdLong() does not store anything.
        return 0;
    }

    @Override
    public boolean isFlagSetA2() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setAccountIdLong(long accountId) {
        // The id is dropped, and getAccountIdLong() still returns 0 afterwards.
        LOG.warnWithThrowable("Called on no-op account info", null);

    }

    @Override
    public void setLongAndFlag(long userId, boolean userIdSet) {
        LOG.warnWithThrowable("Called on no-op account info", null);

    }

    @Override
    public long getSyncTimeLong() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return 0;
    }

    @Override
    public String getUserNameText() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        // This returns null, while getAlias() returns an empty string. Callers must not assume the
        // String getters here agree on how they report "no value".
        return null;
    }

    @Override
    public int getSyncCountInt() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return 0;
    }

    @Override
    public boolean isFlagSetB() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setSyncTimeLong(long syncTime) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public String getAuthTokenText() {
        // This returns null without logging, so calls to it leave no trace in the log.
        return null;
    }

    @Override
    public void setTimeOnly(long lastSuccessfulSync) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public void setStringAndFlag(String cachedInfo, boolean isCached) {
        LOG.warnWithThrowable("Called on no-op account info", null);

    }

    @Override
    public int getCountC() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return 0;
    }

    @Override
    public String getEmailText() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return null;
    }

    @Override
    public String getServerUrlText() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return null;
    }

    @Override
    public boolean isFlagSetC() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setFlagC(boolean value) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public void setLongAndFlagC(long value, boolean flag) {
        LOG.warnWithThrowable("Called on no-op account info", null);

    }

    @Override
    @NonNull
    public ProgressNotification getRecordR1() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        // This is always the object built in the constructor and never null, as the @NonNull
        // annotation requires.
        return accountLimits;
    }

    @Override
    public void setHelperState(@NonNull ProgressNotification record) {
        // The record is dropped, and getRecordR1() keeps returning the constructor's object.
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public String getTokenText() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        // This returns an empty string rather than null, as getAlias() and getStringH() do.
        return "";
    }

    @Override
    public long getLongD() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return 0;
    }

    @Override
    public int getIntD() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return 0;
    }

    @Override
    public int getIntD0() {
        // This returns 0 without logging, unlike most getters here.
        return 0;
    }

    @Override
    public boolean isFlagSetD() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setStringD(String blogName) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public void setStringD2(String blogName) {
        LOG.warnWithThrowable("Called on no-op account info", null);

    }

    @Override
    public void clearD() {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public long getLongE() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return 0;
    }

    @Override
    public long getLongE2() {
        // This returns 0 without logging, while its neighbours getLongE() and getLongE3() do log.
        return 0;
    }

    @Override
    public long getLongE3() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return 0;
    }

    @Override
    public int getIntE0() {
        // This returns 0 without logging.
        return 0;
    }

    @Override
    public boolean isTypeE(int type) {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setStringAndFlagE(String linkedGuid, boolean isCached) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public void setStringE(String linkedGuid) {
        LOG.warnWithThrowable("Called on no-op account info", null);

    }

    @Override
    public void clearE() {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public String getStringF() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return null;
    }

    /**
     * This returns null, unlike getSyncStateU(), getUnitH1() and getAccountInfo(), which return
     * BASIC. Callers of this getter need their own null check.
     */
    @Override
    public ServiceLevel getSyncStateF() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return null;
    }

    @Override
    public String getStringF2() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return null;
    }

    @Override
    public boolean isFlagSetF() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setLongF(long value) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public void setStringAndFlagF(String scratchText, boolean hasScratchText) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public void setFlagsF(boolean webAvailable, boolean wasRelaunchedFromExploreIntent) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public int getIntG() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return 0;
    }

    @Override
    public long getLongG0() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return 0;
    }

    @Override
    public long getLongG0Sync() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return 0;
    }

    @Override
    public String getStringG1() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return null;
    }

    @Override
    public String getStringG1Sync() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return null;
    }

    @Override
    public boolean isFlagSetG2() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return false;
    }

    @Override
    public boolean isFlagSetG2Sync() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setFlagG(boolean contentLoadErrorReported) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public void setLongAndFlagG(long latestUserInfoUsn, boolean hasLatestUserInfo) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public void setIntG(int updateInfoVersion) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public String getStringH() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        // This returns an empty string rather than null, unlike the neighbouring getStringH2() and
        // getStringH3().
        return "";
    }

    @Override
    public String getStringH2() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return null;
    }

    @Override
    public String getStringH3() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return null;
    }

    @Override
    public boolean isFlagSetH() {
        // Every other boolean getter here returns false, but this one returns true, and it logs
        // nothing. Code that branches on it takes the "set" path even when there is no real
        // account.
        return true;
    }

    @Override
    public void setFlagsH(boolean hasFullPromo, boolean hasNag) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public void setStringAndFlagH(String prefName, boolean hasUserMadeEdits) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public void setLongAndFlagH(long latestImageUsn, boolean hasLatestImage) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    @NonNull
    public String getStringI() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        // This is a fixed non-null URL that meets the @NonNull contract. It does not depend on any
        // account data.
        return "https://cscan.app.example/cardagain";
    }

    @Override
    public int getIntForKey(String key) {
        // This returns 0 for every key, including null, because the key is never read.
        LOG.warnWithThrowable("Called on no-op account info", null);
        return 0;
    }

    @Override
    @NonNull
    public String getStringI2() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        // An empty string is returned rather than null, to meet @NonNull.
        return "";
    }

    @Override
    public boolean isFlagSetI() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return false;
    }

    @Override
    public boolean setUnitAndFlag(UnitType upgradeUrl, boolean hasUpgradeUrl) {
        LOG.warnWithThrowable("Called on no-op account info", null);
        // This is always false, and neither argument is stored.
        return false;
    }

    @Override
    public void setLongAndFlagI(long cardUsn, boolean hasCardUsn) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public void setLongAndFlagI2(long billingUsn, boolean hasBillingUsn) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public String getStringJ() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return null;
    }

    @Override
    public int getIntJ() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return 0;
    }

    @Override
    public String getStringJ2() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return null;
    }

    @Override
    public boolean isFlagSetJ() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setFlagsJ(boolean isPremium, boolean hasIdentity) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public void setIntJ(int supportNoticeDaysLeft) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    /**
     * This method has an empty body with no warning, so the call is dropped silently.
     */
    @Override
    public void setIntJ4(int ssa) {

    }

    /**
     * The value is dropped silently, with no warning logged.
     */
    @Override
    public void setLongJ(long myToken) {
    }

    @Override
    public String getStringK() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return null;
    }

    @Override
    public int getIntK() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return 0;
    }

    @Override
    public String getStringK2() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return null;
    }

    @Override
    public boolean isFlagSetK() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setStringAndFlagK(String versionConflictQueue, boolean hasVersionConflictsPending) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public void setIntAndFlagK(int conflict, boolean isFromConflict) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public void setIntK3(int error) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    /**
     * The value is dropped silently; unlike the other K setters, this one logs nothing.
     */
    @Override
    public void setIntK4(int attachmentInSenseCache) {

    }

    @Override
    public void setIntK5(int editDuration) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public void setIntAndFlagK2(int idPointer, boolean hasPointer) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public void setStringAndFlagK6(String remota_xyz, boolean isRemoteTokenAvailable) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public int getIntL() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return 0;
    }

    @Override
    public int getIntL2() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return 0;
    }

    @Override
    public String getStringL() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return null;
    }

    @Override
    public boolean isFlagSetL() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setStringL(String paywallContext) {
        LOG.warnWithThrowable("Called on no-op account info", null);

    }

    @Override
    public void setFlagsL(boolean showAllPurchases, boolean showUserSurvey) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public void setLongL(long hlUsn) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public String getStringM() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return null;
    }

    @Override
    public int getIntM() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return 0;
    }

    @Override
    public String getStringM2() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return null;
    }

    @Override
    public boolean isFlagSetM() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return false;
    }

    /**
     * None of the eleven values is checked or stored, so any value, including a negative one, is
     * accepted and has no effect.
     */
    @Override
    public void setCountsM(int highDprThreshold, int smartFilingThreshold, int atReconciliationThreshold, int pc, int as, int bh, int unifiedUsn, int privateDismissalWindow, int privatePropUpdateInterval, int atsThreshold, int maxNotehistoryRecords) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public void setLongAndFlagM(long value, boolean flag) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public void clearM() {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public String getStringN() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return null;
    }

    @Override
    public String getStringN1() {
        // This returns null without logging, while getStringN() logs.
        return null;
    }

    @Override
    public int getIntN() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return 0;
    }

    @Override
    public boolean isFlagSetN2() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return false;
    }

    @Override
    public boolean isFlagSetN2Bottom() {
        // This returns false without logging, while isFlagSetN2() logs.
        return false;
    }

    @Override
    public void setFlagsN(boolean obnevioEnabled, boolean showLaunchDialog) {
        LOG.warnWithThrowable("Called on no-op account info", null);

    }

    @Override
    public void setFlagsN2(boolean showConfidentialDialog, boolean jisInstallRequired) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public void setIntAndFlagN(int installedPlugin, boolean hasPlugin) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public String getStringO() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return null;
    }

    @Override
    public int getIntO() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return 0;
    }

    @Override
    public int getIntO0() {
        // This returns 0 without logging, unlike getIntO().
        return 0;
    }

    @Override
    public boolean isFlagSetO() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return false;
    }

    @Override
    public boolean hasKeyO(String key) {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setPendingTask(@NonNull PendingAccountTask task) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public void setStringO(String thrift) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public void setStringAndFlagO(String host, boolean overrideSslCertificate) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public String getStringP() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return null;
    }

    @Override
    public String getStringP2() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return null;
    }

    @Override
    public boolean isFlagSetP() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return false;
    }

    @Override
    public void resetP() {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public void setStringIntP(String host, int port) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public void setStringAndFlagP(String authToken, boolean authTokenUpdated) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public void setFlagP(boolean sharedNotebookChange) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public String getStringQ() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return null;
    }

    @Override
    public long getLongQ() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return 0;
    }

    @Override
    public boolean isFlagSetQ() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return false;
    }

    @Override
    public void registerPrefListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        // The listener is neither kept nor handed to any SharedPreferences, so it is never called.
        // unregisterPrefListener() is likewise a no-op, so register/unregister pairs stay balanced
        // without any bookkeeping.
        LOG.warnWithThrowable("Called on no-op account info", null);

    }

    @Override
    public void setStringQ(String emailForDeletion) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public void setIntQ(int janktifyscore) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public void setStringAndFlagQ(String accountLimits, boolean hasNotebookRecommendations) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public long getLongR() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return 0;
    }

    @Override
    public long getLongForKey(String key) {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return 0;
    }

    @Override
    public boolean isFlagSetR() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return false;
    }

    /**
     * The value is dropped silently, while setLongR() logs.
     */
    @Override
    public void setLongR4(long bizId) {

    }

    @Override
    public void setBytesR(byte[] sessionId) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public void setLongR(long bizUserId) {
        LOG.warnWithThrowable("Called on no-op account info", null);

    }

    @Override
    public void setIntAndFlagR(int bizReadableSyncStateVersion, boolean hasUpdatedBizReadableSyncState) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public String getStringR() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return null;
    }

    @Override
    public long getLongR0() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return 0;
    }

    @Override
    public boolean isFlagSetR2() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setStringAndFlagR3(String value, boolean flag) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public void setFlagR5(boolean flag) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public void unregisterPrefListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public long getLongS() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return 0;
    }

    @Override
    public long getLongS0() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return 0;
    }

    @Override
    public long getLongS1() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return 0;
    }

    @Override
    public String getStringS() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return null;
    }

    @Override
    public String getStringS1() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return null;
    }

    @Override
    public boolean isFlagSetS() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        // This is the one getter whose result is not a constant. It reads ProgressHelper's
        // singleton on every call, so two calls can return different values even though this
        // object holds no state of its own. It still logs the warning before reading.
        return ProgressHelper.getInstance().isEnabled();
    }

    @Override
    public boolean isFlagSetS2() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setLongAndFlagS(long lastShownWhatsNew, boolean hasShownWhatsNew) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public void setFlagsS(boolean migratable, boolean contentCacheCleared) {
        LOG.warnWithThrowable("Called on no-op account info", null);

    }

    @Override
    public void setStringS(String uploadOrderingGuid) {
        LOG.warnWithThrowable("Called on no-op account info", null);

    }

    @Override
    public void setIntAndFlagS(int pendingSnSyncInfo, boolean hasSnSyncInfo) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    /**
     * The value is dropped silently with no warning.
     */
    @Override
    public void setIntS4(int value) {
    }

    @Override
    public String getStringT() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return null;
    }

    @Override
    public long getLongT() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return 0;
    }

    @Override
    public int getIntT() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return 0;
    }

    @Override
    public long getLongT0() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return 0;
    }

    @Override
    public long getLongT1() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return 0;
    }

    @Override
    public boolean isFlagSetT() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return false;
    }

    @Override
    public boolean isFlagSetT2() {
        // This returns false without logging, unlike isFlagSetT().
        return false;
    }

    @Override
    public void setStringT(String jaId) {
        LOG.warnWithThrowable("Called on no-op account info", null);

    }

    @Override
    public void setStringT2(String appId) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public void setLongT(long splitImpressionTimestamp) {
        LOG.warnWithThrowable("Called on no-op account info", null);

    }

    @Override
    public void setIntAndFlagT(int resultDef, boolean hasReceivedResultDef) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public void setIntAndFlagT4(int value, boolean flag) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    /**
     * This does nothing and logs nothing, whereas resetP() logs.
     */
    @Override
    public void resetT() {
    }

    @Override
    public int getIntU() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return 0;
    }

    @Override
    public long getLongU() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return 0;
    }

    /**
     * The throws clause comes from the signature, but this body never throws. Callers still have
     * to catch or declare Exception.
     */
    @Override
    public long getLongWorker() throws Exception {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return 0;
    }

    @Override
    public long getLongU1() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return 0;
    }

    @Override
    public boolean isFlagSetU() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return false;
    }

    @Override
    public boolean isFlagSetU2() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setStringU(String featureToggles) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public void setFlagU(boolean initialSyncComplete) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public void setIntAndFlagU3(int fbIdentifierHash, boolean hasFbIdentifierHash) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public void setStringU4(String sessionToken) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public void setFlagU5(boolean success) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public void setStringAndLongU(String taskId, long now) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    /**
     * The argument is dropped silently with no warning.
     */
    @Override
    public void setUnitU(UserContact superVipSupportCallback) {

    }

    @Override
    public String getStringV() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return null;
    }

    @Override
    public long getLongV() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return 0;
    }

    @Override
    public boolean isFlagSetV() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setStringAndFlagV(String cardBanner, boolean canGetCardBanner) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public void setFlagsV(boolean hasBillingUpgradeUrl, boolean hasUpgradeReason) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public void setLongV(long ubsTokenVersion) {
        LOG.warnWithThrowable("Called on no-op account info", null);

    }

    @Override
    public void setStringV(String email) {
        LOG.warnWithThrowable("Called on no-op account info", null);

    }

    @Override
    public String getStringV1() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return null;
    }

    @Override
    public String getStringV0() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return null;
    }

    @Override
    public int getIntV1() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return 0;
    }

    @Override
    public boolean isFlagSetV2() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setStringAndFlagV3(String value, boolean flag) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public void setStringAndFlagV4(String value, boolean flag) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public void setFlagsV5(boolean first, boolean second) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public String getStringForIndex(int currentAccountId) {
        // This returns null for every index, including negative ones, because the argument is
        // never read.
        LOG.warnWithThrowable("Called on no-op account info", null);
        return null;
    }

    @Override
    public String getStringW() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return null;
    }

    @Override
    public int getIntW() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return 0;
    }

    @Override
    public String getStringW0() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return null;
    }

    @Override
    public String getStringW1() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return null;
    }

    @Override
    public boolean isFlagSetW() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setIntAndFlagW(int updateAppCount, boolean hasUpdateAppCount) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public void setStringW(String authStackReason) {
        LOG.warnWithThrowable("Called on np-op account info", null);
    }

    @Override
    public void setFlagsW2(boolean first, boolean second) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public void setStringW3(String alternativeLoginReason) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public void setStringW4(String reauthFinalDest) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public void setLongAndFlagW(long versionTokenUsn, boolean hasVersionTokenUsn) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public void setIntAndFlagW2(int notebookLinks, boolean hasNotebookLinks) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public void setFlagsW5(boolean first, boolean second) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public String getStringX() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return null;
    }

    @Override
    public int getIntX() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return 0;
    }

    @Override
    public boolean isFlagSetX() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setIntAndFlagX(int passphraseCacheTime, boolean passphraseRequired) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public void setFlagX(boolean kvFetchRequired) {
        LOG.warnWithThrowable("Called on np-op account info", null);
    }

    @Override
    public void setStringX(String fontPrefs) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public void setFlagX2(boolean fontUpgradeRequired) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public String getStringX2() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return null;
    }

    @Override
    public long getLongX0() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return 0;
    }

    @Override
    public String getStringX1() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return null;
    }

    @Override
    public boolean isFlagSetX2() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setStringX3(String value) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public void setLongX4(long localAccountId) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public void setLongAndFlagX5(long lastEmailSendZeroClassificationTimeMs, boolean hasLastEmailSendZeroClassificationTimeMs) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public int getIntY() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return 0;
    }

    /**
     * This returns null; there is no sync state to report for this account.
     */
    @Override
    public SyncState getSyncState() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return null;
    }

    @Override
    public boolean isFlagSetY2() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setStringY3(String value) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public void setLongAndFlagY4(long value, boolean flag) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public void setLongAndFlagY5(long value, boolean flag) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    @Nullable
    public String getNullableStringZ() {
        // null is the declared result here, so callers are already required to handle it.
        LOG.warnWithThrowable("Called on no-op account info", null);
        return null;
    }

    @Override
    @NonNull
    public String getStringZ0() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        // This is a fixed non-null URL that satisfies @NonNull. It is the same for every caller.
        return "https://app.example";
    }

    @Override
    public int getIntZ1() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return 0;
    }

    @Override
    public void setStringAndFlagZ3(String value, boolean flag) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public void setIntAndFlagZ4(int value, boolean flag) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public String getStringZ() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return null;
    }

    @Override
    public String getStringZ2() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return null;
    }

    /**
     * This always returns false, which matches setPendingTask() and setPendingTaskK() discarding
     * their task. Setting a task and then checking for it still gives false.
     */
    @Override
    public boolean isPendingTask(@NonNull PendingAccountTask task) {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setStringIntAndFlagZ(String host1, int port1, boolean authTokenUpdated1) {
        // The host, port and flag are ignored together, and no connection settings change.
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public void setFlagZ(boolean isFlagWithAccountNoCheck) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public void setIntZ(int notebookRestriction) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public boolean isEnabled() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return false;
    }

    @Override
    public boolean isFlagSetA0() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return false;
    }

    @Override
    public long getLongA1() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return 0;
    }

    @Override
    public boolean isEnabledA2() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setFlagA3(boolean flag) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public void setFlagsA4(boolean first, boolean second) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public void setIntAndFlagA5(int value, boolean flag) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public void setLongAndFlagA6(long value, boolean flag) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    /**
     * The channel is dropped silently, and getSuperVipChannel() keeps returning null.
     */
    @Override
    public void setSuperVipChannel(SuperVipChannel channel) {
    }

    @Override
    public boolean isEnabledB() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return false;
    }

    @Override
    public String getStringB0() {
        LOG.warnWithThrowable("Called on np-op account info", null);
        return null;
    }

    @Override
    public long getLongB1() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return 0;
    }

    @Override
    public boolean isFlagSetB2() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setIntB3(int crossAccountReminderMinDistance) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public void setFlagsB4(boolean enabled, boolean serviceEnabled) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public void setStringAndFlagB5(String url, boolean cameraRequired) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public void setIntAndFlagB6(int labelSyncVersion, boolean isUsingDirtyList) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public boolean isEnabledC() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return false;
    }

    @Override
    public boolean isFlagSetC0() {
        LOG.warnWithThrowable("Called on np-op account info", null);
        return false;
    }

    @Override
    public long getLongC1() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return 0;
    }

    @Override
    public boolean isFlagSetC2() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setIntAndFlagC3(int sfCategoriesTimeoutSec, boolean sfCategoryObserve) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public void setFlagsC4(boolean enabled, boolean overlayEnabled) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public void setLongC5(long oxoAnimationDelayMs) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public void setStringC6(String url) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public boolean isEnabledD() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return false;
    }

    @Override
    public ServiceLevel getUnitD1() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        // This returns null, unlike the ServiceLevel getters here that return BASIC. Callers must
        // handle a missing level.
        return null;
    }

    @Override
    public boolean isFlagSetD2() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setStringAndFlagD3(String confMode, boolean firstConf) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public void setFlagsD4(boolean clipperInstalled, boolean clipperConf) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public void setIntAndFlagD5(int conflictSecondsLeft, boolean isFirstPass) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public void setStringAndFlagD6(String email2, boolean primary) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public boolean isEnabledE() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return false;
    }

    @Override
    public List<Pair<String, String>> getInfoList() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        // Collections.emptyList() is immutable, so adding to the returned list throws
        // UnsupportedOperationException. It is never null, so callers can iterate it without a
        // null check.
        return Collections.emptyList();
    }

    @Override
    public boolean isFlagSetE2() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setStringE3(String email) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public void setFlagsE4(boolean showDumpTip, boolean editedSuggestions) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public void setStringE5(String phoneNumber) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public void setStringE6(String dataBaseName) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public boolean isEnabledF() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return false;
    }

    /**
     * This returns null, so callers must check before reading any payment channel data.
     */
    @Override
    public PayChannel getBusinessInfo() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return null;
    }

    @Override
    public long getLongF1() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return 0;
    }

    @Override
    public boolean isFlagSetF2() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setLongF3(long consecutiveUgcLimitViolations) {
        LOG.warnWithThrowable("Called on no-op account info", null);

    }

    @Override
    public void setFlagF4(boolean yentaPollRequired) {
        LOG.warnWithThrowable("Called on no-op account info", null);

    }

    @Override
    public void setLongsF5(long latestRefusalTimeMs, long latestAcceptanceTimeMs) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public void setStringAndFlagF6(String accept, boolean isStringAccept) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public boolean isEnabledG() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setRecordG3(BusinessRole businessSyncState) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public void setFlagG4(boolean appMsgUploadProcessed) {
        LOG.warnWithThrowable("Called on no-op account info", null);

    }

    @Override
    public void setLongsAndFlagG5(long scannableImgUploadStrikeCount, long nextScannableImgUploadStrikeReset, boolean reset) {

        // All three arguments are dropped, so passing reset=true clears nothing, because nothing
        // was stored.
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public void setStringAndFlagG6(String businessSyncState, boolean hasBusinessSyncState) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public boolean isEnabledH() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return false;
    }

    @Override
    public int getIntH0() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return 0;
    }

    @Override
    @NonNull
    public ServiceLevel getUnitH1() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        // BASIC is returned so the @NonNull contract on this getter holds.
        return ServiceLevel.BASIC;
    }

    @Override
    public boolean isFlagSetH2() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setStringH3(String businessSyncState) {
        LOG.warnWithThrowable("Called on no-op account info", null);

    }

    @Override
    public void setFlagH4(boolean sharedNotebookChange) {
        LOG.warnWithThrowable("Called on no-op account info", null);

    }

    @Override
    public void setLongAndFlagH5(long pearlAnnouncementToClearBasicAccount, boolean hasPearlAnnouncementToClearBasicAccount) {
        LOG.warnWithThrowable("Called on no-op account info", null);

    }

    @Override
    public void setStringAndFlagH6(String businessSyncState, boolean hasBusinessSyncState) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    protected void onInit(Context context) {
        // Nothing is initialized from the context, and the context is not kept. Every getter still
        // returns its fixed value after this runs.
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public int getIntI0() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return 0;
    }

    @Override
    public int getIntI1() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return 0;
    }

    @Override
    public boolean isFlagSetI2() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setLongI3(long emailServerUsn) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public void setFlagsI4(boolean isReEnablingBusiness, boolean isRemovedFromBusiness) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public void setAccountInfoI5(ServiceLevel oldSyncStateForNotice, boolean isNeedToShowNotice) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public void setLongI6(long j) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public void reset() {
        // There is nothing to clear: the only state is final and set in the constructor, so this
        // call leaves the object unchanged.
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public int getIntJ0() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return 0;
    }

    @Override
    public String getStringJ1() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return null;
    }

    @Override
    public boolean isFlagSetJ2() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setStringAndFlagJ3(String businessName, boolean isNeedToShowNotice) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public void setStringJ6(String imIp) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public void setPendingTaskK(@NonNull PendingAccountTask task) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public boolean isFlagSetK0() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return false;
    }

    @Override
    public String getStringK1() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return null;
    }

    @Override
    public boolean isFlagSetK2() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setLongL4(long mergedCount) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public void setStringsL5(String... businessStrings) {
        // The varargs array is never read, so a null, empty or long argument list all behave the
        // same.
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public void setStringAndFlagL6(String drivePickerAccount, boolean pickerAssociated) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public void clearL() {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public int getIntL0() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return 0;
    }

    @Override
    public long getLongL1() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return 0;
    }

    @Override
    public boolean isFlagSetL2() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return false;

    }

    @Override
    public void setStringL3(String drivePickerScopeText) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public void clearM2() {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public LiveData<Integer> getCountLiveData() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        // This returns null, not an empty LiveData. Callers must check the result before observing
        // it.
        return null;
    }

    @Override
    public String getStringM1() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return null;
    }

    @Override
    public boolean isFlagSetM2() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setFlagM3(boolean flag) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public void setIntM4(int queryInterval) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public void setLongAndFlagM5(long queryTime, boolean queryExists) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public void setStringAndFlagM6(String phoneNumber, boolean phoneSet) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public boolean isEnabledN() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return false;
    }

    @Override
    public long getLongN0() {
        // This returns 0 without logging, while getLongN1() logs.
        return 0L;
    }

    @Override
    public long getLongN1() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return 0;
    }

    @Override
    public void setFlagsN3(boolean reinitNeeded, boolean loaEnabledNeeded) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public void setIntN4(int crossAccountReminderMinDistance) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public void setStringAndFlagN5(String propertyOverrideFile, boolean hasPropertyOverrideFile) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public void setStringAndFlagN6(String image, boolean imageReady) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public ServiceLevel getAccountInfo() {
        // This returns BASIC rather than null, like getSyncStateU() and getUnitH1(). Its message
        // text differs from the common one, so searching for the shared message misses it.
        LOG.warnWithThrowable("Called on no-op AILevel account info", null);
        return ServiceLevel.BASIC;
    }

    @Override
    public long getLongO1() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return 0;
    }

    @Override
    public boolean hasKeyO2(String key) {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setFlagsO3(boolean duplicateAccount, boolean networkSetup) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public void setIntO4(int threadPriority) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public void setAccountInfoO5(ServiceLevel oldName, boolean newName) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public int getIntP0() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return 0;
    }

    @Override
    public SuperVipChannel getSuperVipChannel() {
        // This returns null without logging. setSuperVipChannel() also drops its argument
        // silently, so this pair leaves no log entry at all.
        return null;
    }

    @Override
    public boolean isFlagSetP2() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setFlagsP3(boolean limitOnlineServices, boolean allowEdits) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public void setFlagP4(boolean value) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public void setStringAndFlagP5(String businessProfileId, boolean businessProfile) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public void setFlagsP6(boolean businessConfigUpdated, boolean businessPartnersUpdated) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public long getLongQ2() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return 0;
    }

    @Override
    public String getStringQ0() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return null;
    }

    @Override
    public String getStringQ1() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return null;
    }

    @Override
    public boolean isFlagSetQ2() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setFlagQ3(boolean needToShowNotice) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public void setIntQ4(int introOtherAppCount) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public void setFlagQ5(boolean storefrontOverlayUpdated) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public void setFlagsQ6(boolean startupUpdated, boolean productUpdated) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public void setStringAndFlagS5(String value, boolean flag) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public void setStringS3(String value) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public void setStringAndFlagT3(String webSessionToken, boolean valid) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    protected void setStringAndFlagY(String persistentGuid, boolean useNoteTitleFromIntent) {
        // This protected override only logs, just like the public setters.
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public void setFlagY(boolean isPendingFakeWorkChatMessageSetup) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public void setStringAndFlagY2(String phonePrefCatalogHash, boolean hasPhonePreferenceCatalogHash) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public void setFlagsY(boolean hasShownNotesGridIntro, boolean shouldShowNotesGridIntro) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    @Override
    public SharedPreferences getPrefs() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        // This returns null rather than a SharedPreferences. Code reaching preferences through
        // this object must check for null before reading or writing.
        return null;
    }

    @Override
    public boolean isFlagSetY() {
        LOG.warnWithThrowable("Called on no-op account info", null);
        return false;
    }

    @Override
    public byte[] getBytesW() {
        // A new zero-length array is created on every call and is never null. Callers can read its
        // length without a null check, and no caller shares an array with another.
        return new byte[0];
    }

    @Override
    public boolean isFlagSetZ2() {
        // This returns false without logging.
        return false;
    }

    /**
     * The value is dropped silently with no warning.
     */
    @Override
    public void setStringO6(String callUserJoinBarrage) {
    }

    @Override
    public void setLongZ2(long time) {
        LOG.warnWithThrowable("Called on no-op account info", null);
    }

    /**
     * The flag is dropped silently with no warning.
     */
    @Override
    public void setFlagZ5(boolean flag) {
    }

}

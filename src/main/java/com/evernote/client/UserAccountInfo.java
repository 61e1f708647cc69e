/*
 * Maps one user's account info onto a private SharedPreferences file named by the decimal account
 * type. AppAccountInfo's accessors become typed reads that fall back on 0, false or null, and
 * typed writes. newAccount builds the info and an InfoAccount around it, then links the two both
 * ways. Construction opens the file, registers a change counter and lets refresh derive the
 * session state and super VIP channel from stored keys. Every stored change bumps countLiveData,
 * whichever method makes it. Batch methods such as setCounts, setViewOptions, updateUserAttributes
 * and clearBusinessInfo gather several keys into one editor, and many keys are shared between a
 * batch method and a single setter.
 */
package com.evernote.client;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.evernote.Evernote;
import com.evernote.PreferenceHelper.IdValuePair;
import com.evernote.ui.helper.ProgressNotification;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import payment.PayChannel;
import session.SessionState;
import tiers.AccountLimits;
import tiers.ServiceLevel;
import tiers.SuperVipChannel;
import tiers.UserAttributes;
import tiers.UserContact;

/**
 * The account info of one signed-in user, kept in the user's own preferences file (named by the
 * user id, the file InfoAccount opens). Each getter/setter pair reads and writes one key named after
 * it; the flag groups of AppAccountInfo keep their own key names. The notify arguments need no work
 * here: writing the preferences already tells their change listeners.
 */
public class UserAccountInfo extends AppAccountInfo {

    /**
     * The string values are the on-disk names in the file, so changing one leaves values saved
     * under the old name unread. A few names also appear as literals further down, such as
     * "business_notebook_count" in hasBusinessNotebooks, which must stay equal to its constant
     * here.
     */
    private static final String KEY_ACCOUNT_ALIAS = "account_alias";
    private static final String KEY_ACCOUNT_CREATION_TIME = "account_creation_time";
    private static final String KEY_ACCOUNT_IDENTIFIER = "account_identifier";
    private static final String KEY_ACCOUNT_LOCKED = "account_locked";
    private static final String KEY_ADVISORY_SHOWN = "advisory_shown";
    private static final String KEY_AUTH_TOKEN = "auth_token";
    private static final String KEY_AVATAR_OUTDATED = "avatar_outdated";
    private static final String KEY_AVATAR_PATH = "avatar_path";
    private static final String KEY_BOB_USER = "bob_user";
    /**
     * Lower-case keys that begin with "business_", like this and the ones after it, are all
     * removed by clearBusinessInfo's prefix scan, along with any other stored key of that shape.
     */
    private static final String KEY_BUSINESS_ADMIN = "business_admin";
    private static final String KEY_BUSINESS_AUTH_EXPIRATION = "business_auth_expiration";
    private static final String KEY_BUSINESS_AUTH_TIME = "business_auth_time";
    private static final String KEY_BUSINESS_AUTH_TOKEN = "business_auth_token";
    private static final String KEY_BUSINESS_DESCRIPTION = "business_description";
    private static final String KEY_BUSINESS_EMAIL = "business_email";
    private static final String KEY_BUSINESS_EXPIRATION_TIME = "business_expiration_time";
    private static final String KEY_BUSINESS_ID = "business_id";
    private static final String KEY_BUSINESS_INITIAL_SYNC_DONE = "business_initial_sync_done";
    private static final String KEY_BUSINESS_LOGO_URL = "business_logo_url";
    private static final String KEY_BUSINESS_NAME = "business_name";
    private static final String KEY_BUSINESS_NOTEBOOK_COUNT = "business_notebook_count";
    private static final String KEY_BUSINESS_NOTE_STORE_URL = "business_note_store_url";
    private static final String KEY_BUSINESS_SHARD_ID = "business_shard_id";
    private static final String KEY_BUSINESS_SSO_URL = "business_sso_url";
    private static final String KEY_BUSINESS_SYNC_ENABLED = "business_sync_enabled";
    private static final String KEY_BUSINESS_UPDATE_SEQUENCE_NUMBER = "business_update_sequence_number";
    private static final String KEY_BUSINESS_UPLOADED = "business_uploaded";
    private static final String KEY_BUSINESS_UPLOAD_LIMIT = "business_upload_limit";
    private static final String KEY_BUSINESS_USERNAME = "business_username";
    private static final String KEY_BUSINESS_USER_COUNT = "business_user_count";
    private static final String KEY_BUSINESS_USER_ID = "business_user_id";
    private static final String KEY_BUSINESS_USER_ROLE = "business_user_role";
    private static final String KEY_BUSINESS_WEB_PREFIX_URL = "business_web_prefix_url";
    private static final String KEY_CLIENT_ID = "client_id";
    private static final String KEY_CONTACTS_SYNCED = "contacts_synced";
    private static final String KEY_COUNTRY_CODE = "country_code";
    private static final String KEY_DEFAULT_BUSINESS_NOTEBOOK_GUID = "default_business_notebook_guid";
    private static final String KEY_DEFAULT_NOTEBOOK_GUID = "default_notebook_guid";
    private static final String KEY_DEFAULT_NOTEBOOK_TYPE = "default_notebook_type";
    private static final String KEY_DESKTOP_UPSELL_CHECK_ACTIVE = "DESKTOP_UPSELL_CHECK_ACTIVE";
    private static final String KEY_DESKTOP_UPSELL_CHECK_DONE = "DESKTOP_UPSELL_CHECK_DONE";
    private static final String KEY_DEVICE_NAME = "device_name";
    private static final String KEY_DID_DISMISS_NB_SUBSCRIPTION_BANNER = "DID_DISMISS_NB_SUBSCRIPTION_BANNER";
    private static final String KEY_DISPLAY_NAME = "display_name";
    private static final String KEY_EMAIL = "email";
    private static final String KEY_EMAIL_CONFIRMATION_PENDING = "email_confirmation_pending";
    private static final String KEY_EMAIL_DOMAIN = "email_domain";
    private static final String KEY_EMAIL_UPDATE_PENDING = "email_update_pending";
    private static final String KEY_EMAIL_VERIFIED = "email_verified";
    private static final String KEY_FAMILY_NAME = "family_name";
    private static final String KEY_FREE_TRIAL_ELIGIBLE = "free_trial_eligible";
    private static final String KEY_FULL_NAME = "full_name";
    private static final String KEY_FULL_SYNC_REQUIRED = "full_sync_required";
    private static final String KEY_GIVEN_NAME = "given_name";
    private static final String KEY_HOME_ENABLE_EXPLORE_ITEM = "HOME_ENABLE_EXPLORE_ITEM";
    private static final String KEY_HOME_ENABLE_MARKET_ITEM = "HOME_ENABLE_MARKET_ITEM";
    private static final String KEY_HOME_ENABLE_PLACES_ITEM = "HOME_ENABLE_PLACES_ITEM";
    private static final String KEY_HOME_ENABLE_SKITCH_ITEM = "HOME_ENABLE_SKITCH_ITEM";
    private static final String KEY_HOME_ENABLE_SNOTE_ITEM = "HOME_ENABLE_SNOTE_ITEM";
    private static final String KEY_INCOMING_EMAIL_ADDRESS = "incoming_email_address";
    private static final String KEY_INCOMING_EMAIL_ENABLED = "incoming_email_enabled";
    private static final String KEY_INITIAL_SYNC_DONE = "initial_sync_done";
    private static final String KEY_LAST_ACTIVE_TIME = "last_active_time";
    private static final String KEY_LAST_ADVISORY_TIME = "last_advisory_time";
    private static final String KEY_LAST_APP_ERROR_TIME = "last_app_error_time";
    private static final String KEY_LAST_BUSINESS_SYNC_TIME = "last_business_sync_time";
    private static final String KEY_LAST_ERROR_MESSAGE = "last_error_message";
    private static final String KEY_LAST_FULL_SYNC_TIME = "last_full_sync_time";
    private static final String KEY_LAST_LOGIN_FAILURE_TIME = "last_login_failure_time";
    private static final String KEY_LAST_LOGIN_TIME = "last_login_time";
    private static final String KEY_LAST_LOGOUT_TIME = "last_logout_time";
    private static final String KEY_LAST_REFRESH_TIME = "last_refresh_time";
    private static final String KEY_LAST_SEEN_TIME = "last_seen_time";
    private static final String KEY_LAST_SYNC_NOTEBOOK_GUID = "last_sync_notebook_guid";
    private static final String KEY_LAST_SYNC_TIME = "last_sync_time";
    private static final String KEY_LAST_UNREAD_CHECK_TIME = "last_unread_check_time";
    private static final String KEY_LAST_UPLOAD_RESET_TIME = "last_upload_reset_time";
    private static final String KEY_LAST_UPSELL_TIME = "last_upsell_time";
    private static final String KEY_LINKED_NOTEBOOKS_SYNCED = "linked_notebooks_synced";
    private static final String KEY_LINKED_NOTEBOOK_LIMIT = "linked_notebook_limit";
    private static final String KEY_LOCALE = "locale";
    private static final String KEY_LOGIN_CHALLENGE_COUNT = "login_challenge_count";
    private static final String KEY_LOGIN_METHOD = "login_method";
    private static final String KEY_MAX_NOTE_SIZE = "max_note_size";
    private static final String KEY_MAX_RESOURCE_SIZE = "max_resource_size";
    private static final String KEY_NEW_USER = "new_user";
    private static final String KEY_NICKNAME = "nickname";
    private static final String KEY_NOTEBOOK_LIMIT = "notebook_limit";
    private static final String KEY_NOTE_LIMIT = "note_limit";
    private static final String KEY_NOTE_STORE_HOST = "note_store_host";
    private static final String KEY_NOTE_STORE_URL = "note_store_url";
    /**
     * These upper-case count keys do not begin with "business_", so clearBusinessInfo keeps
     * NUMBER_OF_BUSINESS_NOTES and UPDATED_BUSINESS_NOTES; setCounts writes all of them in one
     * batch.
     */
    private static final String KEY_NUMBER_OF_BUSINESS_NOTES = "NUMBER_OF_BUSINESS_NOTES";
    private static final String KEY_NUMBER_OF_LINKED_NOTEBOOKS = "NUMBER_OF_LINKED_NOTEBOOKS";
    private static final String KEY_NUMBER_OF_LINKED_TAGS = "NUMBER_OF_LINKED_TAGS";
    private static final String KEY_NUMBER_OF_NOTEBOOKS = "NUMBER_OF_NOTEBOOKS";
    private static final String KEY_NUMBER_OF_NOTES = "NUMBER_OF_NOTES";
    private static final String KEY_NUMBER_OF_PLACES = "NUMBER_OF_PLACES";
    private static final String KEY_NUMBER_OF_SHORTCUTS = "NUMBER_OF_SHORTCUTS";
    private static final String KEY_NUMBER_OF_SKITCHES = "NUMBER_OF_SKITCHES";
    private static final String KEY_NUMBER_OF_TAGS = "NUMBER_OF_TAGS";
    private static final String KEY_OFFLINE_NOTEBOOKS_ENABLED = "offline_notebooks_enabled";
    private static final String KEY_ONBOARDING_COMPLETE = "onboarding_complete";
    private static final String KEY_OPEN_ID_PROVIDER = "open_id_provider";
    private static final String KEY_PASSCODE_ENABLED = "passcode_enabled";
    private static final String KEY_PASSWORD_CHANGE_TIME = "password_change_time";
    private static final String KEY_PENDING_EMAIL = "pending_email";
    private static final String KEY_PHONE_NUMBER = "phone_number";
    private static final String KEY_PHONE_VERIFIED = "phone_verified";
    private static final String KEY_PHOTO_URL = "photo_url";
    private static final String KEY_PREFERRED_LANGUAGE = "preferred_language";
    private static final String KEY_PREMIUM = "premium";
    private static final String KEY_PREMIUM_EXPIRATION = "premium_expiration";
    private static final String KEY_PUSH_NOTIFICATION_ENABLED = "push_notification_enabled";
    private static final String KEY_QUOTA_RESET_TIME = "quota_reset_time";
    private static final String KEY_REFERRAL_CODE = "referral_code";
    private static final String KEY_REFERRAL_COUNT = "referral_count";
    private static final String KEY_REFERRAL_SOURCE = "referral_source";
    private static final String KEY_REFER_A_FRIEND_PREMIUM_LAUNCHED = "REFER_A_FRIEND_PREMIUM_LAUNCHED";
    private static final String KEY_REFER_A_FRIEND_UPSELL_TIMES = "REFER_A_FRIEND_UPSELL_TIMES";
    private static final String KEY_REMINDER_COUNT = "reminder_count";
    private static final String KEY_REMINDER_EMAIL_ENABLED = "reminder_email_enabled";
    private static final String KEY_REMINDER_LIMIT = "reminder_limit";
    private static final String KEY_REMINDER_SYNC_TIME = "reminder_sync_time";
    private static final String KEY_SAVED_SEARCHES_SYNCED = "saved_searches_synced";
    private static final String KEY_SAVED_SEARCH_COUNT = "saved_search_count";
    private static final String KEY_SAVED_SEARCH_LIMIT = "saved_search_limit";
    private static final String KEY_SAW_BUSINESS_EMAIL_TOAST = "SAW_BUSINESS_EMAIL_TOAST";
    private static final String KEY_SEARCH_INDEXED = "SEARCH_INDEXED";
    private static final String KEY_SEARCH_INDEXING_IN_PROGRESS = "SEARCH_INDEXING_IN_PROGRESS";
    private static final String KEY_SECONDARY_EMAIL = "secondary_email";
    private static final String KEY_SERVICE_HOST = "service_host";
    private static final String KEY_SERVICE_LEVEL_NAME = "service_level_name";
    private static final String KEY_SHARD_ID = "shard_id";
    private static final String KEY_SHARED_NOTEBOOKS_SYNCED = "shared_notebooks_synced";
    private static final String KEY_SHARED_NOTEBOOK_COUNT = "shared_notebook_count";
    private static final String KEY_SHARED_NOTEBOOK_LIMIT = "shared_notebook_limit";
    private static final String KEY_SHARING_ENABLED = "sharing_enabled";
    private static final String KEY_SKITCH_LIMIT = "skitch_limit";
    private static final String KEY_SSO_PROVIDER = "sso_provider";
    private static final String KEY_SSO_USER = "sso_user";
    private static final String KEY_SYNC_ENABLED = "sync_enabled";
    private static final String KEY_SYNC_IN_PROGRESS = "sync_in_progress";
    private static final String KEY_SYNC_PENDING = "sync_pending";
    /**
     * Holds the state code that setViewOptions writes. getViewOptions reads it with default 2 and
     * getSyncStatusCode with default 0, so before the first write the two report different codes.
     */
    private static final String KEY_SYNC_STATUSE = "SYNC_STATUSE";
    private static final String KEY_SYNC_STATUS_FLAGS = "SYNC_STATUS_FLAGS";
    private static final String KEY_SYNC_STATUS_MSG = "SYNC_STATUS_MSG";
    private static final String KEY_SYNC_STATUS_NOTEBOOK = "SYNC_STATUS_NOTEBOOK";
    private static final String KEY_SYNC_STATUS_PROGRESS = "SYNC_STATUS_PROGRESS";
    private static final String KEY_SYNC_UPDATE_COUNT = "sync_update_count";
    private static final String KEY_TAGS_SYNCED = "tags_synced";
    private static final String KEY_TAG_LIMIT = "tag_limit";
    private static final String KEY_TIME_ZONE = "time_zone";
    private static final String KEY_TRIAL_ACTIVE = "trial_active";
    private static final String KEY_TRIAL_USED = "trial_used";
    private static final String KEY_TWO_FACTOR_ENABLED = "two_factor_enabled";
    private static final String KEY_UPDATED_BUSINESS_NOTES = "UPDATED_BUSINESS_NOTES";
    private static final String KEY_UPDATE_SEQUENCE_NUMBER = "update_sequence_number";
    private static final String KEY_UPLOADED = "uploaded";
    private static final String KEY_UPLOAD_LIMIT = "upload_limit";
    private static final String KEY_UPLOAD_LIMIT_REACHED = "upload_limit_reached";
    private static final String KEY_UPSELL_DISMISSED = "upsell_dismissed";
    private static final String KEY_USERNAME = "username";
    private static final String KEY_USER_ACCOUNT_TYPE = "user_account_type";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_USER_STORE_HOST = "user_store_host";
    private static final String KEY_USER_STORE_URL = "user_store_url";
    private static final String KEY_WEBSITE_URL = "website_url";
    private static final String KEY_WEB_PREFIX_URL = "web_prefix_url";
    private static final String KEY_WORKSPACES_ENABLED = "workspaces_enabled";
    private static final String KEY_WORKSPACES_SYNCED = "workspaces_synced";
    private static final String KEY_WORK_CHAT_ENABLED = "work_chat_enabled";

    /**
     * Stored as a boolean that only marks whether a channel is set; refresh turns it back into a
     * fresh SuperVipChannel object.
     */
    private static final String KEY_SUPER_VIP_CHANNEL = "super_vip_channel";
    /**
     * The three service level keys hold ServiceLevel.getValue() as an int. putLevel removes the
     * key for a null level, and the getters pass the stored int, or 0 when absent, to
     * ServiceLevel.findByValue.
     */
    private static final String KEY_SERVICE_LEVEL = "service_level";
    private static final String KEY_PREVIOUS_SERVICE_LEVEL = "previous_service_level";
    private static final String KEY_PENDING_SERVICE_LEVEL = "pending_service_level";
    /**
     * Holds the key bytes as Base64 text written without line breaks; getInfoList leaves this key
     * out of its listing.
     */
    private static final String KEY_ENCRYPTION_KEY = "encryption_key";

    /**
     * Assigned only in onInit, which the constructor runs; every accessor reads through it, so all
     * of them depend on onInit having run.
     */
    private SharedPreferences prefs;
    /**
     * Starts at 0 for each new object and is never stored, so it tells how many changes this
     * instance has heard of, not how many the file has had.
     */
    private final MutableLiveData<Integer> countLiveData = new MutableLiveData<>(0);
    // Held in a field: the preferences keep their listeners only weakly.
    private final SharedPreferences.OnSharedPreferenceChangeListener changeCounter = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // getValue returns the last value applied on the main thread; the null check yields 1
            // should the value ever be unset, although the field is seeded with 0.
            Integer count = countLiveData.getValue();
            // postValue rather than setValue lets this run on whatever thread reports the change,
            // since setValue is allowed only on the main thread. The changed key is ignored: any
            // key, removals included, adds one.
            countLiveData.postValue(count == null ? 1 : count + 1);
        }
    };
    /**
     * Cached object form of the super VIP flag, null when the stored flag is false or absent. Only
     * refresh and setSuperVipChannel change it.
     */
    private SuperVipChannel superVipChannel;

    /**
     * @param userId the user's id, which is also the account type (AbstractAccount takes its user
     *               id from it)
     */
    UserAccountInfo(int userId) {
        // onInit reads accountType, a superclass field, so super must run first. The field
        // initializers for countLiveData and changeCounter run after super returns and before
        // onInit, so the listener registered there is already built.
        super(userId);
        // The context comes from Evernote.getAppContext, so building the info needs no context
        // from the caller.
        onInit(Evernote.getAppContext());
    }

    /** A new account over the stored info of this user (what a login adds to the AccountManager). */
    @NonNull
    public static AbstractAccount newAccount(int userId) {
        // The info is built first because InfoAccount takes it in its constructor. The account
        // exists only afterwards, so setAccount closes the loop as a second step; getViewOptions
        // passes getAccount() into each ProgressNotification it builds.
        UserAccountInfo info = new UserAccountInfo(userId);
        AbstractAccount account = new InfoAccount(info);
        info.setAccount(account);
        return account;
    }

    @Override
    protected void onInit(Context context) {
        // The file name is the decimal account type, for example accountType 42 opens the file
        // "42". Two infos built with the same userId get the same preferences instance from the
        // context and see each other's writes.
        prefs = context.getSharedPreferences(String.valueOf(accountType), Context.MODE_PRIVATE);
        // Registered here so every later write to this file, by any holder of it in the process,
        // moves countLiveData.
        prefs.registerOnSharedPreferenceChangeListener(changeCounter);
        // refresh reads the auth token and the super VIP flag through prefs, so it has to follow
        // the assignment above.
        refresh();
    }

    @Override
    public void refresh() {
        // A session stands while the stored info holds an auth token.
        sessionState = getAuthToken() != null ? new SessionState() : null;
        // A new SuperVipChannel is built on each refresh, so the object getSuperVipChannel returns
        // changes identity after a refresh even when the stored flag did not change.
        superVipChannel = prefs.getBoolean(KEY_SUPER_VIP_CHANNEL, false) ? new SuperVipChannel() : null;
    }

    @Nullable
    @Override
    public SharedPreferences getPrefs() {
        // Returns the live instance; a write made through it still reaches changeCounter and the
        // typed getters of this class.
        return prefs;
    }

    @Override
    public void registerPrefListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        // The preferences hold listeners weakly, as noted at changeCounter, so a caller must keep
        // its own reference for the listener to keep firing.
        prefs.registerOnSharedPreferenceChangeListener(listener);
    }

    @Override
    public void unregisterPrefListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        prefs.unregisterOnSharedPreferenceChangeListener(listener);
    }

    @Override
    public int getIntSetting(String key) {
        // Returns 0 both for an absent key and a stored 0; hasPreference tells them apart. A key
        // stored with another type makes getInt throw ClassCastException, so a key shared with a
        // typed accessor must be used with the same type.
        return prefs.getInt(key, 0);
    }

    @Override
    public void setIntSetting(String key, int value) {
        // apply updates the in-memory map at once and writes the file in the background, so a get
        // right after this sees the new value before the disk write ends.
        prefs.edit().putInt(key, value).apply();
    }

    @Override
    public long getLongSetting(String key) {
        // Same absent-reads-as-0 rule as getIntSetting; a key written with putInt, for example by
        // setIntSetting, cannot be read through getLong here.
        return prefs.getLong(key, 0);
    }

    @Override
    public void setLongSetting(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    @Override
    public boolean getBooleanSetting(String key) {
        // Reads false both when the key is absent and when false is stored.
        return prefs.getBoolean(key, false);
    }

    @Override
    public boolean hasPreference(String key) {
        // True for any stored type, even when the stored value equals a getter's default;
        // removePreferences, or a putString with null, makes it false again.
        return prefs.contains(key);
    }

    @Override
    public void removePreferences(String... keys) {
        // One editor and one apply for all keys, so the file is written once. An empty list, or
        // keys that are not stored, change nothing.
        SharedPreferences.Editor editor = prefs.edit();
        for (String key : keys) {
            editor.remove(key);
        }
        editor.apply();
    }

    private void removeFlags(IdValuePair[] flags) {
        // Same batching as removePreferences, using each flag's label as the key; clearCounts and
        // resetSyncStatus pass the flag arrays of AppAccountInfo.
        SharedPreferences.Editor editor = prefs.edit();
        for (IdValuePair flag : flags) {
            editor.remove(flag.label);
        }
        editor.apply();
    }

    /** Counts the changes of the stored info, so observers know to read it again. */
    @Override
    public LiveData<Integer> getCountLiveData() {
        return countLiveData;
    }

    @Override
    public SessionState getSessionState() {
        // Null when the last refresh or auth change found no token. refresh and setAuthToken with
        // a token each replace it with a new SessionState object.
        return sessionState;
    }

    @Override
    public void setAuthToken(String token, boolean notify) {
        // Writing null through putString removes the key, so setAuthToken(null) leaves the account
        // logged out just as clearAuth does.
        prefs.edit().putString(KEY_AUTH_TOKEN, token).apply();
        // Keeps sessionState in step with the stored token without a full refresh, so the cached
        // super VIP channel is left untouched.
        sessionState = token != null ? new SessionState() : null;
    }

    /** Kept for old callers: the legacy token is the account's auth token. */
    @Deprecated
    @Override
    public void setLegacyAuthToken(String token) {
        setAuthToken(token, false);
    }

    @Override
    public void clearAuth() {
        // Removes only the personal token; the business token and its times stay until
        // clearBusinessAuth or clearBusinessInfo.
        removePreferences(KEY_AUTH_TOKEN);
        // Cleared here as well as in the file, matching the null that refresh would derive from
        // the missing token.
        sessionState = null;
    }

    @Override
    public boolean isLoggedIn() {
        // Reads the stored token on each call rather than sessionState, so it also follows writes
        // that bypass setAuthToken, such as ones made through getPrefs.
        return getAuthToken() != null;
    }

    // Chosen reading: an account counts as activated until its stored info says otherwise.
    @Override
    public boolean isAccountActivated() {
        return prefs.getBoolean("account_activated", true);
    }

    @Override
    public long getUserId() {
        // With no user id stored, falls back on accountType, which the constructor comment says is
        // the user id; an info built for 42 answers 42 until setUserId stores another value.
        return prefs.getLong(KEY_USER_ID, accountType);
    }

    @NonNull
    @Override
    public String getDisplayName() {
        // Falls back on getUsername when no display name is stored, so the chain ends at the
        // username or, failing that, an empty result; it never returns null.
        String name = prefs.getString(KEY_DISPLAY_NAME, null);
        return name != null ? name : getUsername();
    }

    @NonNull
    @Override
    public String getUsername() {
        String name = prefs.getString(KEY_USERNAME, null);
        // Maps an absent username to an empty result to keep the NonNull promise that
        // getDisplayName also relies on.
        return name != null ? name : "";
    }

    @NonNull
    @Override
    public String getAccountIdentifier() {
        // Without a stored identifier, returns the decimal user id, for example "42" for user 42,
        // which itself falls back on accountType as getUserId shows.
        String identifier = prefs.getString(KEY_ACCOUNT_IDENTIFIER, null);
        return identifier != null ? identifier : String.valueOf(getUserId());
    }

    @Override
    public ServiceLevel getServiceLevel() {
        // The stored int, or 0 when absent, goes through ServiceLevel.findByValue;
        // getEffectiveServiceLevel guards this result against null.
        return ServiceLevel.findByValue(prefs.getInt(KEY_SERVICE_LEVEL, 0));
    }

    @Override
    public void setServiceLevel(ServiceLevel level, boolean notify) {
        // Delegates to putLevel, so a null level removes the key rather than storing a number.
        putLevel(KEY_SERVICE_LEVEL, level);
    }

    @NonNull
    @Override
    public ServiceLevel getEffectiveServiceLevel() {
        // Replaces a null level with BASIC so callers always get a level; any non-null stored
        // level passes through unchanged.
        ServiceLevel level = getServiceLevel();
        return level != null ? level : ServiceLevel.BASIC;
    }

    @Override
    public ServiceLevel getPreviousServiceLevel() {
        // Same lookup as getServiceLevel on its own key, but without the BASIC fallback, so the
        // result may be null.
        return ServiceLevel.findByValue(prefs.getInt(KEY_PREVIOUS_SERVICE_LEVEL, 0));
    }

    @Override
    public void setPreviousServiceLevel(ServiceLevel level, boolean notify) {
        putLevel(KEY_PREVIOUS_SERVICE_LEVEL, level);
    }

    @Override
    public ServiceLevel getPendingServiceLevel() {
        // Absent reads as 0 before the lookup; this class has no setter for this key.
        return ServiceLevel.findByValue(prefs.getInt(KEY_PENDING_SERVICE_LEVEL, 0));
    }

    // Chosen reading: a business member's business level is BUSINESS; others have their own level.
    @Override
    public ServiceLevel getBusinessServiceLevel() {
        return isBusinessUser() ? ServiceLevel.BUSINESS : getEffectiveServiceLevel();
    }

    private void putLevel(String key, @Nullable ServiceLevel level) {
        // Removing instead of storing keeps absent and null alike: both read back as 0 and go
        // through findByValue(0).
        if (level == null) {
            removePreferences(key);
        } else {
            // Stores the level's numeric value, not its name, so the key reads back only through
            // findByValue.
            prefs.edit().putInt(key, level.getValue()).apply();
        }
    }

    @Override
    public SuperVipChannel getSuperVipChannel() {
        // Returns the cached object, not a fresh read; a flag written straight into prefs shows up
        // here only after refresh.
        return superVipChannel;
    }

    // The channel carries no data: the preferences keep whether the account has one.
    @Override
    public void setSuperVipChannel(SuperVipChannel channel) {
        // The cache and the stored flag are updated together, so getSuperVipChannel and a later
        // refresh agree; a null channel stores false.
        superVipChannel = channel;
        prefs.edit().putBoolean(KEY_SUPER_VIP_CHANNEL, channel != null).apply();
    }

    /** The pay channel of the account's membership, kept as its pay type. */
    @Override
    public PayChannel getBusinessInfo() {
        // Reads 0 when absent. The key begins with "business_", so clearBusinessInfo removes it.
        return PayChannel.fromPayType(prefs.getInt("business_info", 0));
    }

    @Override
    public boolean isBusinessAccount() {
        // Any positive business id counts; 0, the default for an absent key, and negative ids do
        // not.
        return getBusinessId() > 0;
    }

    /**
     * Worked example: role 0b0110 with permission 0b0010 gives true, with permission 0b1000 gives
     * false. A permission of 0 is false for anyone but an admin, and a mask of several bits passes
     * when any one of them is in the role.
     */
    @Override
    public boolean hasBusinessPermission(int permission) {
        // Chosen reading: the permission is a bit of the business user role; admins hold them all.
        return isBusinessAdmin() || (getBusinessUserRole() & permission) != 0;
    }

    @Override
    public void setBusinessNotebook(String guid, int businessId, boolean notify) {
        // Writes the default business notebook and the business id in one apply; the int id widens
        // to long because getBusinessId reads the key with getLong.
        prefs.edit().putString(KEY_DEFAULT_BUSINESS_NOTEBOOK_GUID, guid).putLong(KEY_BUSINESS_ID, businessId).apply();
    }

    @Override
    public boolean hasBusinessNotebooks() {
        // Reads the key of KEY_BUSINESS_NOTEBOOK_COUNT, spelled out; setBusinessNotebookCount
        // writes it with putInt, matching this getInt.
        return prefs.getInt("business_notebook_count", 0) > 0;
    }

    @Override
    public boolean hasLinkedNotebooks() {
        // Uses the NUMBER_OF_LINKED_NOTEBOOKS count, which both setCounts and
        // setLinkedNotebookCount write.
        return getLinkedNotebookCount() > 0;
    }

    /** The user has a password of their own once no generated one is kept for them. */
    @Override
    public boolean hasPassword() {
        return getGeneratedPassword() == null;
    }

    @Override
    public void clearBusinessAuth() {
        // Removes the business token with its expiration and auth time in one write, leaving the
        // rest of the business info in place.
        removePreferences(KEY_BUSINESS_AUTH_TOKEN, KEY_BUSINESS_AUTH_EXPIRATION, KEY_BUSINESS_AUTH_TIME);
    }

    @Override
    public void clearBusinessInfo() {
        // The removals are staged on the editor and take effect only at apply, after the loop over
        // the stored keys has finished.
        SharedPreferences.Editor editor = prefs.edit();
        for (String key : prefs.getAll().keySet()) {
            // The prefix match catches every lower-case business_ key, including the business auth
            // token, business_info and business_update_sequence_number. Keys that merely contain
            // the word, like last_business_sync_time or NUMBER_OF_BUSINESS_NOTES, stay.
            if (key.startsWith("business_")) {
                editor.remove(key);
            }
        }
        // default_business_notebook_guid does not start with the prefix, so it is named here;
        // setBusinessNotebook wrote it together with the business id that the scan removes.
        editor.remove(KEY_DEFAULT_BUSINESS_NOTEBOOK_GUID);
        editor.apply();
    }

    @Override
    public boolean isBusinessUploadLimitReached() {
        // A limit of 0, the default when none is stored, means no limit is known and the check
        // answers false. Example: limit 1000 with 1000 uploaded gives true, with 999 gives false.
        long limit = getBusinessUploadLimit();
        return limit > 0 && getBusinessUploaded() >= limit;
    }

    @Override
    public void setUploadQuota(long uploaded, long limit) {
        // Writes both numbers in one apply; setUploaded, setUploadLimit and setAccountLimits write
        // the same keys on their own, and the last write wins.
        prefs.edit().putLong(KEY_UPLOADED, uploaded).putLong(KEY_UPLOAD_LIMIT, limit).apply();
    }

    @Override
    public void setBusinessUploadQuota(long uploaded, long limit, boolean notify) {
        // Batch form of setBusinessUploaded plus the limit; both keys begin with "business_", so
        // clearBusinessInfo drops them.
        prefs.edit().putLong(KEY_BUSINESS_UPLOADED, uploaded).putLong(KEY_BUSINESS_UPLOAD_LIMIT, limit).apply();
    }

    @Override
    public boolean isPremiumExpired() {
        // A stored 0 means no expiration is known and never counts as expired. The value is
        // compared with System.currentTimeMillis, so it is in milliseconds: an expiration one ms
        // in the past gives true.
        long expiration = getPremiumExpiration();
        return expiration > 0 && expiration < System.currentTimeMillis();
    }

    @Override
    public void setAccountLimits(AccountLimits limits) {
        // Sizes and the upload limit go in as longs and count limits as ints, matching the getLong
        // and getInt calls of their getters; a type mismatch would make those getters throw
        // ClassCastException. Several of these keys also have single setters, and the last write
        // wins.
        prefs.edit()
                .putLong(KEY_MAX_NOTE_SIZE, limits.getNoteSizeMax())
                .putLong(KEY_MAX_RESOURCE_SIZE, limits.getResourceSizeMax())
                .putLong(KEY_UPLOAD_LIMIT, limits.getUploadLimit())
                .putInt(KEY_LINKED_NOTEBOOK_LIMIT, limits.getUserLinkedNotebookMax())
                .putInt(KEY_NOTE_LIMIT, limits.getUserNoteCountMax())
                .putInt(KEY_NOTEBOOK_LIMIT, limits.getUserNotebookCountMax())
                .putInt(KEY_TAG_LIMIT, limits.getUserTagCountMax())
                .putInt(KEY_SAVED_SEARCH_LIMIT, limits.getUserSavedSearchesMax())
                .apply();
    }

    @Override
    public boolean updateUserAttributes(UserAttributes attributes, boolean notify) {
        // Compares before writing: after the apply below the stored values would equal the new
        // ones and changed would always be false. Any one differing field is enough.
        boolean changed = !equal(attributes.getPreferredLanguage(), getPreferredLanguage())
                || !equal(attributes.getPreferredCountry(), getCountryCode())
                || !equal(attributes.getIncomingEmailAddress(), getIncomingEmailAddress())
                || attributes.isReminderEmailEnabled() != isReminderEmailEnabled();
        // A null string removes its key, which reads back as null, so a later call with the same
        // null attributes counts as unchanged.
        prefs.edit()
                .putString(KEY_PREFERRED_LANGUAGE, attributes.getPreferredLanguage())
                .putString(KEY_COUNTRY_CODE, attributes.getPreferredCountry())
                .putString(KEY_INCOMING_EMAIL_ADDRESS, attributes.getIncomingEmailAddress())
                .putBoolean(KEY_REMINDER_EMAIL_ENABLED, attributes.isReminderEmailEnabled())
                .apply();
        // The caller learns whether anything differed; the write happens either way.
        return changed;
    }

    private static boolean equal(@Nullable String a, @Nullable String b) {
        // Two nulls are equal; a null and a non-null are not.
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public void setUserContact(UserContact contact) {
        // Only the contact's phone number is kept.
        setPhoneNumber(contact.getPhoneNumber());
    }

    // getAvatarUrl falls back on the photo URL, so the avatar URL is kept as it.
    @Override
    public void setAvatarUrl(String url, boolean notify) {
        setPhotoUrl(url);
    }

    @Override
    public void clearAvatar() {
        // Drops the cached avatar path and its outdated flag; the photo URL written by
        // setAvatarUrl stays.
        removePreferences(KEY_AVATAR_PATH, KEY_AVATAR_OUTDATED);
    }

    @Override
    public void setCounts(int noteCount, int tagCount, int linkedTagCount, int notebookCount,
                          int linkedNotebookCount, int placeCount, int skitchCount, int businessNoteCount,
                          int updatedBusinessNoteCount, int shortcutCount, int reminderCount) {
        // All eleven counts are written in a single apply, so readers see them change together;
        // several also have single setters sharing the same keys.
        prefs.edit()
                .putInt(KEY_NUMBER_OF_NOTES, noteCount)
                .putInt(KEY_NUMBER_OF_TAGS, tagCount)
                .putInt(KEY_NUMBER_OF_LINKED_TAGS, linkedTagCount)
                .putInt(KEY_NUMBER_OF_NOTEBOOKS, notebookCount)
                .putInt(KEY_NUMBER_OF_LINKED_NOTEBOOKS, linkedNotebookCount)
                .putInt(KEY_NUMBER_OF_PLACES, placeCount)
                .putInt(KEY_NUMBER_OF_SKITCHES, skitchCount)
                .putInt(KEY_NUMBER_OF_BUSINESS_NOTES, businessNoteCount)
                .putInt(KEY_UPDATED_BUSINESS_NOTES, updatedBusinessNoteCount)
                .putInt(KEY_NUMBER_OF_SHORTCUTS, shortcutCount)
                .putInt(KEY_REMINDER_COUNT, reminderCount)
                .apply();
    }

    @Override
    public void clearCounts() {
        // businessStatsFlags' labels are removed in one write and the reminder count in a second,
        // so observers may see the two parts change separately.
        removeFlags(businessStatsFlags);
        removePreferences(KEY_REMINDER_COUNT);
    }

    @Override
    public void clearSyncState() {
        // Removes the personal and business sequence numbers, the update count, the three sync
        // times and both initial-sync flags, after which the numbers read 0 and isInitialSyncDone
        // and isBusinessInitialSyncDone read false. The full-sync-required flag and the sync
        // status keys are kept.
        removePreferences(KEY_UPDATE_SEQUENCE_NUMBER, KEY_BUSINESS_UPDATE_SEQUENCE_NUMBER, KEY_SYNC_UPDATE_COUNT,
                KEY_LAST_SYNC_TIME, KEY_LAST_FULL_SYNC_TIME, KEY_LAST_BUSINESS_SYNC_TIME,
                KEY_INITIAL_SYNC_DONE, KEY_BUSINESS_INITIAL_SYNC_DONE);
    }

    @Override
    public void resetSyncStatus() {
        // Removes whatever keys syncStatusFlags labels, in one write; the SYNC_STATUS_* keys
        // written by setViewOptions go only if those labels name them.
        removeFlags(syncStatusFlags);
    }

    /** The sync status is kept in the sync status flags' keys. */
    @NonNull
    @Override
    public ProgressNotification getViewOptions() {
        // Progress defaults to -1 through getSyncStatusProgress and the state code to 2 when
        // nothing is stored. The false argument is fixed and never stored, so it does not
        // round-trip through setViewOptions.
        return new ProgressNotification(getAccount(), getSyncStatusProgress(), prefs.getInt(KEY_SYNC_STATUSE, 2), false,
                getSyncStatusMessage(), getSyncStatusNotebook(), getSyncStatusFlags());
    }

    @Override
    public void setViewOptions(@NonNull ProgressNotification options) {
        // Stores every field getViewOptions reads back, in one apply; a null message or detail
        // removes its key, which reads back as null.
        prefs.edit()
                .putInt(KEY_SYNC_STATUS_PROGRESS, options.getProgress())
                .putInt(KEY_SYNC_STATUSE, options.getState())
                .putString(KEY_SYNC_STATUS_MSG, options.getMessage())
                .putString(KEY_SYNC_STATUS_NOTEBOOK, options.getDetail())
                .putInt(KEY_SYNC_STATUS_FLAGS, options.getFlags())
                .apply();
    }

    @Override
    public int getSyncStatusProgress() {
        // The -1 default lets a stored progress of 0 be told apart from a status that was never
        // written.
        return prefs.getInt(KEY_SYNC_STATUS_PROGRESS, -1);
    }

    @Override
    public boolean isPendingTask(@NonNull PendingAccountTask task) {
        // Each task's pref string names a boolean key; absent reads as not pending.
        return prefs.getBoolean(task.getPrefString(), false);
    }

    @Override
    public void addPendingTask(@NonNull PendingAccountTask task) {
        // Stores true under the task's key; adding a task twice leaves one true entry.
        prefs.edit().putBoolean(task.getPrefString(), true).apply();
    }

    @Override
    public void clearPendingTask(@NonNull PendingAccountTask task) {
        // Removes rather than stores false, so hasPreference reports the task key as absent
        // afterwards.
        removePreferences(task.getPrefString());
    }

    @Override
    public void clearPendingTasks() {
        SharedPreferences.Editor editor = prefs.edit();
        // Walks every PendingAccountTask value and removes all their keys in one apply, whether or
        // not each was pending.
        for (PendingAccountTask task : PendingAccountTask.values()) {
            editor.remove(task.getPrefString());
        }
        editor.apply();
    }

    @Override
    public byte[] getEncryptionKey() {
        // Decodes with the same NO_WRAP flag setEncryptionKey encodes with, so the bytes
        // round-trip; an absent key gives null. Stored text that is not valid Base64 makes
        // Base64.decode throw IllegalArgumentException.
        String key = prefs.getString(KEY_ENCRYPTION_KEY, null);
        return key != null ? Base64.decode(key, Base64.NO_WRAP) : null;
    }

    @Override
    public void setEncryptionKey(byte[] key) {
        // A null key stores null, which removes the entry, so a later get returns null.
        prefs.edit().putString(KEY_ENCRYPTION_KEY, key != null ? Base64.encodeToString(key, Base64.NO_WRAP) : null).apply();
    }

    /** The text of a numbered setting, kept under "setting_text_" and its number. */
    @Override
    public String getSettingText(int id) {
        // Example: id 7 reads the key setting_text_7; an absent key gives null.
        return prefs.getString("setting_text_" + id, null);
    }

    @Override
    protected void saveAccountData(String data, boolean notify) {
        // Stored as one string under account_data; getInfoList skips this key.
        prefs.edit().putString("account_data", data).apply();
    }

    // Chosen reading: the newest server update count this device has heard of, as the last sync stored it.
    @Override
    public long getLatestRemoteUsnNewerThread() throws Exception {
        // Returns 0 when no update count is stored; setSyncUpdateCount writes that key and
        // clearSyncState removes it.
        return getSyncUpdateCount();
    }

    @Override
    public List<Pair<String, String>> getInfoList() {
        List<Pair<String, String>> list = new ArrayList<>();
        // Copying into a TreeMap sorts the entries by key, so the list comes out in string order,
        // upper-case keys before lower-case ones.
        for (Map.Entry<String, ?> entry : new TreeMap<>(prefs.getAll()).entrySet()) {
            // Tokens, the encryption key and the account data stay out of the listing, which toString prints.
            if (!entry.getKey().contains("token") && !entry.getKey().equals(KEY_ENCRYPTION_KEY)
                    && !entry.getKey().equals("account_data")) {
                // Values of any stored type become text through String.valueOf; for example
                // business_id holding 7 gives the pair (business_id, 7). The token check is
                // case-sensitive and matches anywhere in the key, so both auth_token and
                // business_auth_token are left out.
                list.add(new Pair<>(entry.getKey(), String.valueOf(entry.getValue())));
            }
        }
        return list;
    }

    @Override
    public String getAccountAlias() {
        return prefs.getString(KEY_ACCOUNT_ALIAS, null);
    }

    @Override
    public long getAccountCreationTime() {
        return prefs.getLong(KEY_ACCOUNT_CREATION_TIME, 0);
    }

    @Override
    public String getAuthToken() {
        // refresh and isLoggedIn both decide the session from this value, so a token stored before
        // a restart gives a session again once refresh runs.
        return prefs.getString(KEY_AUTH_TOKEN, null);
    }

    @Override
    public void setAccountCreationTime(long time) {
        prefs.edit().putLong(KEY_ACCOUNT_CREATION_TIME, time).apply();
    }

    @Override
    public void setLastSyncTime(long time, boolean notify) {
        // clearSyncState removes this time together with the other sync times.
        prefs.edit().putLong(KEY_LAST_SYNC_TIME, time).apply();
    }

    @Override
    public long getBusinessId() {
        // Read as a long; both setBusinessId and setBusinessNotebook write it, and
        // isBusinessAccount tests it against 0.
        return prefs.getLong(KEY_BUSINESS_ID, 0);
    }

    @Override
    public String getBusinessName() {
        return prefs.getString(KEY_BUSINESS_NAME, null);
    }

    @Override
    public int getBusinessUserCount() {
        return prefs.getInt(KEY_BUSINESS_USER_COUNT, 0);
    }

    @Override
    public void setBusinessId(long id) {
        // Its business_ prefix lets clearBusinessInfo remove it.
        prefs.edit().putLong(KEY_BUSINESS_ID, id).apply();
    }

    @Override
    public void setBusinessExpirationTime(long time) {
        prefs.edit().putLong(KEY_BUSINESS_EXPIRATION_TIME, time).apply();
    }

    @Override
    public void setBusinessName(String name, boolean notify) {
        prefs.edit().putString(KEY_BUSINESS_NAME, name).apply();
    }

    @Override
    public int getLoginChallengeCount() {
        return prefs.getInt(KEY_LOGIN_CHALLENGE_COUNT, 0);
    }

    @Override
    public String getBusinessAuthToken() {
        // Left out of getInfoList because the key contains "token"; removed by clearBusinessAuth
        // and clearBusinessInfo.
        return prefs.getString(KEY_BUSINESS_AUTH_TOKEN, null);
    }

    @Override
    public String getBusinessNoteStoreUrl() {
        return prefs.getString(KEY_BUSINESS_NOTE_STORE_URL, null);
    }

    @Override
    public boolean isBusinessAdmin() {
        // An admin passes every hasBusinessPermission check whatever the role bits.
        return prefs.getBoolean(KEY_BUSINESS_ADMIN, false);
    }

    @Override
    public void setBusinessAdmin(boolean admin) {
        prefs.edit().putBoolean(KEY_BUSINESS_ADMIN, admin).apply();
    }

    @Override
    public void setBusinessAuthExpiration(long time, boolean notify) {
        prefs.edit().putLong(KEY_BUSINESS_AUTH_EXPIRATION, time).apply();
    }

    @Override
    public String getBusinessShardId() {
        return prefs.getString(KEY_BUSINESS_SHARD_ID, null);
    }

    @Override
    public long getBusinessAuthExpiration() {
        // 0 when absent; clearBusinessAuth removes it with the business token.
        return prefs.getLong(KEY_BUSINESS_AUTH_EXPIRATION, 0);
    }

    @Override
    public int getBusinessUserRole() {
        // The bit set that hasBusinessPermission consults; 0 when absent, which grants nothing to
        // a non-admin.
        return prefs.getInt(KEY_BUSINESS_USER_ROLE, 0);
    }

    @Override
    public boolean isBusinessSyncEnabled() {
        return prefs.getBoolean(KEY_BUSINESS_SYNC_ENABLED, false);
    }

    @Override
    public void setBusinessShardId(String shardId) {
        prefs.edit().putString(KEY_BUSINESS_SHARD_ID, shardId).apply();
    }

    @Override
    public void setBusinessAuthToken(String token) {
        prefs.edit().putString(KEY_BUSINESS_AUTH_TOKEN, token).apply();
    }

    @Override
    public long getBusinessUserId() {
        return prefs.getLong(KEY_BUSINESS_USER_ID, 0);
    }

    @Override
    public long getBusinessUploadLimit() {
        // 0 when absent, which isBusinessUploadLimitReached reads as no known limit.
        return prefs.getLong(KEY_BUSINESS_UPLOAD_LIMIT, 0);
    }

    @Override
    public long getBusinessUploaded() {
        return prefs.getLong(KEY_BUSINESS_UPLOADED, 0);
    }

    @Override
    public void setBusinessNoteStoreUrl(String url, boolean notify) {
        prefs.edit().putString(KEY_BUSINESS_NOTE_STORE_URL, url).apply();
    }

    @Override
    public void setBusinessWebPrefixUrl(String url) {
        prefs.edit().putString(KEY_BUSINESS_WEB_PREFIX_URL, url).apply();
    }

    @Override
    public String getBusinessWebPrefixUrl() {
        return prefs.getString(KEY_BUSINESS_WEB_PREFIX_URL, null);
    }

    @Override
    public String getDefaultNotebookGuid() {
        return prefs.getString(KEY_DEFAULT_NOTEBOOK_GUID, null);
    }

    @Override
    public boolean isBobUser() {
        return prefs.getBoolean(KEY_BOB_USER, false);
    }

    @Override
    public void setBusinessUserId(long userId) {
        prefs.edit().putLong(KEY_BUSINESS_USER_ID, userId).apply();
    }

    @Override
    public void setDefaultNotebookGuid(String guid, boolean notify) {
        prefs.edit().putString(KEY_DEFAULT_NOTEBOOK_GUID, guid).apply();
    }

    @Override
    public void setBobUser(boolean bob, boolean notify) {
        prefs.edit().putBoolean(KEY_BOB_USER, bob).apply();
    }

    @Override
    public int getDefaultNotebookType() {
        return prefs.getInt(KEY_DEFAULT_NOTEBOOK_TYPE, 0);
    }

    @Override
    public long getLastLoginTime() {
        return prefs.getLong(KEY_LAST_LOGIN_TIME, 0);
    }

    @Override
    public String getDefaultBusinessNotebookGuid() {
        // Shares its key with setBusinessNotebook and setDefaultBusinessNotebookGuid;
        // clearBusinessInfo removes it by name.
        return prefs.getString(KEY_DEFAULT_BUSINESS_NOTEBOOK_GUID, null);
    }

    @Override
    public boolean isEmailVerified() {
        return prefs.getBoolean(KEY_EMAIL_VERIFIED, false);
    }

    @Override
    public void setEmailVerified(boolean verified) {
        prefs.edit().putBoolean(KEY_EMAIL_VERIFIED, verified).apply();
    }

    @Override
    public void setLastLoginTime(long time, boolean notify) {
        prefs.edit().putLong(KEY_LAST_LOGIN_TIME, time).apply();
    }

    @Override
    public void setDefaultNotebookType(int type) {
        prefs.edit().putInt(KEY_DEFAULT_NOTEBOOK_TYPE, type).apply();
    }

    @Override
    public String getEmail() {
        return prefs.getString(KEY_EMAIL, null);
    }

    @Override
    public String getFullName() {
        return prefs.getString(KEY_FULL_NAME, null);
    }

    @Override
    public String getIncomingEmailAddress() {
        return prefs.getString(KEY_INCOMING_EMAIL_ADDRESS, null);
    }

    @Override
    public boolean isIncomingEmailEnabled() {
        return prefs.getBoolean(KEY_INCOMING_EMAIL_ENABLED, false);
    }

    @Override
    public void setIncomingEmailEnabled(boolean enabled, boolean notify) {
        prefs.edit().putBoolean(KEY_INCOMING_EMAIL_ENABLED, enabled).apply();
    }

    @Override
    public void setDefaultBusinessNotebookGuid(String guid, boolean notify) {
        // Same key as setBusinessNotebook's guid, but the business id is left untouched.
        prefs.edit().putString(KEY_DEFAULT_BUSINESS_NOTEBOOK_GUID, guid).apply();
    }

    @Override
    public void setLastUploadResetTime(long time, boolean notify) {
        prefs.edit().putLong(KEY_LAST_UPLOAD_RESET_TIME, time).apply();
    }

    @Override
    public long getLastUploadResetTime() {
        return prefs.getLong(KEY_LAST_UPLOAD_RESET_TIME, 0);
    }

    @Override
    public void setLastActiveTime(long time, boolean notify) {
        prefs.edit().putLong(KEY_LAST_ACTIVE_TIME, time).apply();
    }

    @Override
    public void setQuotaResetTime(long time, boolean notify) {
        prefs.edit().putLong(KEY_QUOTA_RESET_TIME, time).apply();
    }

    @Override
    public long getQuotaResetTime() {
        return prefs.getLong(KEY_QUOTA_RESET_TIME, 0);
    }

    @Override
    public String getLastErrorMessage() {
        return prefs.getString(KEY_LAST_ERROR_MESSAGE, null);
    }

    @Override
    public int getLinkedNotebookCount() {
        // Same key that setCounts and setLinkedNotebookCount write; hasLinkedNotebooks tests it
        // above 0.
        return prefs.getInt(KEY_NUMBER_OF_LINKED_NOTEBOOKS, 0);
    }

    @Override
    public String getNoteStoreUrl() {
        return prefs.getString(KEY_NOTE_STORE_URL, null);
    }

    @Override
    public boolean isOnboardingComplete() {
        return prefs.getBoolean(KEY_ONBOARDING_COMPLETE, false);
    }

    @Override
    public void setOnboardingComplete(boolean complete, boolean notify) {
        prefs.edit().putBoolean(KEY_ONBOARDING_COMPLETE, complete).apply();
    }

    @Override
    public void setLastSeenTime(long time) {
        prefs.edit().putLong(KEY_LAST_SEEN_TIME, time).apply();
    }

    @Override
    public void setLinkedNotebookCount(int count) {
        // Writes one of the eleven counts that setCounts also batches; the later of the two writes
        // wins.
        prefs.edit().putInt(KEY_NUMBER_OF_LINKED_NOTEBOOKS, count).apply();
    }

    @Override
    public String getLocale() {
        return prefs.getString(KEY_LOCALE, null);
    }

    @Override
    public int getNotebookCount() {
        return prefs.getInt(KEY_NUMBER_OF_NOTEBOOKS, 0);
    }

    @Override
    public String getPhotoUrl() {
        return prefs.getString(KEY_PHOTO_URL, null);
    }

    @Override
    public boolean isPremium() {
        // Reads the stored flag only; isPremiumExpired is a separate check on the expiration time
        // and does not change this flag.
        return prefs.getBoolean(KEY_PREMIUM, false);
    }

    @Override
    public void setLastErrorMessage(String message, boolean notify) {
        prefs.edit().putString(KEY_LAST_ERROR_MESSAGE, message).apply();
    }

    @Override
    public void setNotebookCount(int count, boolean notify) {
        prefs.edit().putInt(KEY_NUMBER_OF_NOTEBOOKS, count).apply();
    }

    @Override
    public void setNoteCount(int count, boolean notify) {
        prefs.edit().putInt(KEY_NUMBER_OF_NOTES, count).apply();
    }

    @Override
    public int getNoteCount() {
        return prefs.getInt(KEY_NUMBER_OF_NOTES, 0);
    }

    @Override
    public int getNoteLimit() {
        // setAccountLimits also writes this key from the user note count maximum.
        return prefs.getInt(KEY_NOTE_LIMIT, 0);
    }

    @Override
    public String getShardId() {
        return prefs.getString(KEY_SHARD_ID, null);
    }

    @Override
    public boolean isTrialActive() {
        return prefs.getBoolean(KEY_TRIAL_ACTIVE, false);
    }

    @Override
    public void setTrialActive(boolean active, boolean notify) {
        prefs.edit().putBoolean(KEY_TRIAL_ACTIVE, active).apply();
    }

    @Override
    public void setUploadLimit(long limit) {
        // Shares the upload limit key with setUploadQuota and setAccountLimits.
        prefs.edit().putLong(KEY_UPLOAD_LIMIT, limit).apply();
    }

    @Override
    public String getReferralCode() {
        return prefs.getString(KEY_REFERRAL_CODE, null);
    }

    @Override
    public int getReminderCount() {
        return prefs.getInt(KEY_REMINDER_COUNT, 0);
    }

    @Override
    public String getTimeZone() {
        return prefs.getString(KEY_TIME_ZONE, null);
    }

    @Override
    public boolean isSyncEnabled() {
        return prefs.getBoolean(KEY_SYNC_ENABLED, false);
    }

    @Override
    public void setPremiumExpiration(long time, boolean notify) {
        // Milliseconds since the epoch, as isPremiumExpired compares it with
        // System.currentTimeMillis; 0 means none.
        prefs.edit().putLong(KEY_PREMIUM_EXPIRATION, time).apply();
    }

    @Override
    public String getServiceHost() {
        // getServiceUrl compares this host with the end of the custom service URL.
        return prefs.getString(KEY_SERVICE_HOST, null);
    }

    @Override
    public int getSavedSearchCount() {
        return prefs.getInt(KEY_SAVED_SEARCH_COUNT, 0);
    }

    /** The custom service's URL for an account signed in to it (its host is the custom one), else the base's. */
    @Override
    public String getServiceUrl() {
        // The custom URL may be null, and the null check below keeps the comparison from failing.
        String custom = com.evernote.ui.helper.ServiceHostProvider.getCustomServiceUrl();
        // Matches only when the custom URL ends with the scheme separator followed by exactly this
        // host, so a trailing slash or path falls through to super.getServiceUrl. With no stored
        // host, the suffix compared is built from the text null.
        return custom != null && custom.endsWith("://" + getServiceHost()) ? custom : super.getServiceUrl();
    }

    @Override
    public String getUserStoreUrl() {
        return prefs.getString(KEY_USER_STORE_URL, null);
    }

    @Override
    public boolean isTwoFactorEnabled() {
        return prefs.getBoolean(KEY_TWO_FACTOR_ENABLED, false);
    }

    @Override
    public void setTwoFactorEnabled(boolean enabled, boolean notify) {
        prefs.edit().putBoolean(KEY_TWO_FACTOR_ENABLED, enabled).apply();
    }

    @Override
    public void setSyncEnabled(boolean enabled, boolean notify) {
        prefs.edit().putBoolean(KEY_SYNC_ENABLED, enabled).apply();
    }

    @Override
    public void setReminderCount(int count, boolean notify) {
        prefs.edit().putInt(KEY_REMINDER_COUNT, count).apply();
    }

    @Override
    public String getWebPrefixUrl() {
        return prefs.getString(KEY_WEB_PREFIX_URL, null);
    }

    @Override
    public int getShortcutCount() {
        return prefs.getInt(KEY_NUMBER_OF_SHORTCUTS, 0);
    }

    @Override
    public boolean isUploadLimitReached() {
        // Reads the flag written by setUploadLimitReached; unlike isBusinessUploadLimitReached it
        // compares no numbers.
        return prefs.getBoolean(KEY_UPLOAD_LIMIT_REACHED, false);
    }

    @Override
    public void setServiceHost(String host) {
        prefs.edit().putString(KEY_SERVICE_HOST, host).apply();
    }

    @Override
    public void setUserStoreUrl(String url, boolean notify) {
        prefs.edit().putString(KEY_USER_STORE_URL, url).apply();
    }

    @Override
    public String getSecondaryEmail() {
        return prefs.getString(KEY_SECONDARY_EMAIL, null);
    }

    @Override
    public String getAvatarPath() {
        return prefs.getString(KEY_AVATAR_PATH, null);
    }

    @Override
    public boolean isAvatarOutdated() {
        return prefs.getBoolean(KEY_AVATAR_OUTDATED, false);
    }

    @Override
    public void setWebPrefixUrl(String url, boolean notify) {
        prefs.edit().putString(KEY_WEB_PREFIX_URL, url).apply();
    }

    @Override
    public void setUploadLimitReached(boolean reached) {
        prefs.edit().putBoolean(KEY_UPLOAD_LIMIT_REACHED, reached).apply();
    }

    @Override
    public String getLastSyncNotebookGuid() {
        return prefs.getString(KEY_LAST_SYNC_NOTEBOOK_GUID, null);
    }

    @Override
    public long getSyncUpdateCount() {
        // Read by getLatestRemoteUsnNewerThread; clearSyncState removes it so it reads 0.
        return prefs.getLong(KEY_SYNC_UPDATE_COUNT, 0);
    }

    @Override
    public boolean isFullSyncRequired() {
        return prefs.getBoolean(KEY_FULL_SYNC_REQUIRED, false);
    }

    @Override
    public void setSecondaryEmail(String email) {
        prefs.edit().putString(KEY_SECONDARY_EMAIL, email).apply();
    }

    @Override
    public void setSavedSearchCount(int count) {
        prefs.edit().putInt(KEY_SAVED_SEARCH_COUNT, count).apply();
    }

    @Override
    public void setLastSyncNotebookGuid(String guid, boolean notify) {
        prefs.edit().putString(KEY_LAST_SYNC_NOTEBOOK_GUID, guid).apply();
    }

    @Override
    public long getUploadLimit() {
        return prefs.getLong(KEY_UPLOAD_LIMIT, 0);
    }

    @Override
    public boolean isInitialSyncDone() {
        return prefs.getBoolean(KEY_INITIAL_SYNC_DONE, false);
    }

    @Override
    public void setSyncUpdateCount(long count) {
        prefs.edit().putLong(KEY_SYNC_UPDATE_COUNT, count).apply();
    }

    @Override
    public void setShortcutCount(int count, boolean notify) {
        prefs.edit().putInt(KEY_NUMBER_OF_SHORTCUTS, count).apply();
    }

    @Override
    public long getUploaded() {
        // Shares its key with setUploadQuota and setUploaded.
        return prefs.getLong(KEY_UPLOADED, 0);
    }

    @Override
    public String getSyncStatusMessage() {
        // Null when absent, or after setViewOptions stored a null message.
        return prefs.getString(KEY_SYNC_STATUS_MSG, null);
    }

    @Override
    public boolean isSyncInProgress() {
        return prefs.getBoolean(KEY_SYNC_IN_PROGRESS, false);
    }

    @Override
    public void setUploaded(long uploaded, boolean notify) {
        prefs.edit().putLong(KEY_UPLOADED, uploaded).apply();
    }

    @Override
    public void setFullSyncRequired(boolean required, boolean notify) {
        prefs.edit().putBoolean(KEY_FULL_SYNC_REQUIRED, required).apply();
    }

    @Override
    public void setSyncStatusMessage(String message) {
        prefs.edit().putString(KEY_SYNC_STATUS_MSG, message).apply();
    }

    @Override
    public void setTagCount(int count, boolean notify) {
        prefs.edit().putInt(KEY_NUMBER_OF_TAGS, count).apply();
    }

    @Override
    public String getServiceLevelName() {
        return prefs.getString(KEY_SERVICE_LEVEL_NAME, null);
    }

    @Override
    public boolean isSavedSearchesSynced() {
        return prefs.getBoolean(KEY_SAVED_SEARCHES_SYNCED, false);
    }

    @Override
    public void setEmail(String email) {
        prefs.edit().putString(KEY_EMAIL, email).apply();
    }

    @Override
    public void setFullName(String name) {
        prefs.edit().putString(KEY_FULL_NAME, name).apply();
    }

    @Override
    public void setUserId(long userId) {
        // Once stored, this replaces the accountType fallback in getUserId and therefore in
        // getAccountIdentifier.
        prefs.edit().putLong(KEY_USER_ID, userId).apply();
    }

    @Override
    public void setLinkedTagCount(int count, boolean notify) {
        prefs.edit().putInt(KEY_NUMBER_OF_LINKED_TAGS, count).apply();
    }

    @Override
    public long getUpdateSequenceNumber() {
        // 0 when absent, which includes right after clearSyncState.
        return prefs.getLong(KEY_UPDATE_SEQUENCE_NUMBER, 0);
    }

    @Override
    public boolean isAccountLocked() {
        return prefs.getBoolean(KEY_ACCOUNT_LOCKED, false);
    }

    @Override
    public void setUsername(String username) {
        // getDisplayName falls back on this value when no display name is stored.
        prefs.edit().putString(KEY_USERNAME, username).apply();
    }

    @Override
    public void setAccountLocked(boolean locked) {
        prefs.edit().putBoolean(KEY_ACCOUNT_LOCKED, locked).apply();
    }

    @Override
    public String getNoteStoreHost() {
        return prefs.getString(KEY_NOTE_STORE_HOST, null);
    }

    @Override
    public long getBusinessUpdateSequenceNumber() {
        // Removed both by clearSyncState and, through its business_ prefix, by clearBusinessInfo.
        return prefs.getLong(KEY_BUSINESS_UPDATE_SEQUENCE_NUMBER, 0);
    }

    @Override
    public boolean isBusinessInitialSyncDone() {
        // Has the business_ prefix, so clearBusinessInfo resets it as well as clearSyncState.
        return prefs.getBoolean(KEY_BUSINESS_INITIAL_SYNC_DONE, false);
    }

    @Override
    public void setNoteStoreUrl(String url, boolean notify) {
        prefs.edit().putString(KEY_NOTE_STORE_URL, url).apply();
    }

    @Override
    public void setInitialSyncDone(boolean done, boolean notify) {
        prefs.edit().putBoolean(KEY_INITIAL_SYNC_DONE, done).apply();
    }

    @Override
    public void setUpdateSequenceNumber(long usn) {
        prefs.edit().putLong(KEY_UPDATE_SEQUENCE_NUMBER, usn).apply();
    }

    @Override
    public void setLocale(String locale) {
        prefs.edit().putString(KEY_LOCALE, locale).apply();
    }

    @Override
    public String getLoginMethod() {
        return prefs.getString(KEY_LOGIN_METHOD, null);
    }

    @Override
    public boolean isSsoUser() {
        return prefs.getBoolean(KEY_SSO_USER, false);
    }

    @Override
    public void setNoteLimit(int limit, boolean notify) {
        prefs.edit().putInt(KEY_NOTE_LIMIT, limit).apply();
    }

    @Override
    public void setTimeZone(String timeZone) {
        prefs.edit().putString(KEY_TIME_ZONE, timeZone).apply();
    }

    @Override
    public void setBusinessUpdateSequenceNumber(long usn, boolean notify) {
        prefs.edit().putLong(KEY_BUSINESS_UPDATE_SEQUENCE_NUMBER, usn).apply();
    }

    @Override
    public void setPlaceCount(int count, boolean notify) {
        prefs.edit().putInt(KEY_NUMBER_OF_PLACES, count).apply();
    }

    @Override
    public String getClientId() {
        return prefs.getString(KEY_CLIENT_ID, null);
    }

    @Override
    public int getPlaceCount() {
        return prefs.getInt(KEY_NUMBER_OF_PLACES, 0);
    }

    @Override
    public boolean isEmailConfirmationPending() {
        return prefs.getBoolean(KEY_EMAIL_CONFIRMATION_PENDING, false);
    }

    @Override
    public void setSkitchCount(int count, boolean notify) {
        prefs.edit().putInt(KEY_NUMBER_OF_SKITCHES, count).apply();
    }

    @Override
    public void setSsoUser(boolean sso) {
        prefs.edit().putBoolean(KEY_SSO_USER, sso).apply();
    }

    @Override
    public void setPhotoUrl(String url) {
        // setAvatarUrl also lands here, so the avatar URL and photo URL are one stored value.
        prefs.edit().putString(KEY_PHOTO_URL, url).apply();
    }

    @Override
    public void setEmailConfirmationPending(boolean pending) {
        prefs.edit().putBoolean(KEY_EMAIL_CONFIRMATION_PENDING, pending).apply();
    }

    @Override
    public boolean isNewUser() {
        return prefs.getBoolean(KEY_NEW_USER, false);
    }

    @Override
    public void setNewUser(boolean newUser) {
        prefs.edit().putBoolean(KEY_NEW_USER, newUser).apply();
    }

    @Override
    public void setReferralCode(String code, boolean notify) {
        prefs.edit().putString(KEY_REFERRAL_CODE, code).apply();
    }

    @Override
    public void setPremium(boolean premium, boolean notify) {
        prefs.edit().putBoolean(KEY_PREMIUM, premium).apply();
    }

    @Override
    public String getCountryCode() {
        // updateUserAttributes compares and writes this key as the preferred country.
        return prefs.getString(KEY_COUNTRY_CODE, null);
    }

    @Override
    public String getBusinessEmail() {
        return prefs.getString(KEY_BUSINESS_EMAIL, null);
    }

    @Override
    public void setTrialUsed(boolean used) {
        prefs.edit().putBoolean(KEY_TRIAL_USED, used).apply();
    }

    @Override
    public void setBusinessUserCount(int count) {
        prefs.edit().putInt(KEY_BUSINESS_USER_COUNT, count).apply();
    }

    @Override
    public void setBusinessUploaded(long uploaded) {
        prefs.edit().putLong(KEY_BUSINESS_UPLOADED, uploaded).apply();
    }

    @Override
    public boolean isTrialUsed() {
        return prefs.getBoolean(KEY_TRIAL_USED, false);
    }

    @Override
    public long getMaxNoteSize() {
        return prefs.getLong(KEY_MAX_NOTE_SIZE, 0);
    }

    @Override
    public boolean isLinkedNotebooksSynced() {
        return prefs.getBoolean(KEY_LINKED_NOTEBOOKS_SYNCED, false);
    }

    @Override
    public void setLinkedNotebooksSynced(boolean synced) {
        prefs.edit().putBoolean(KEY_LINKED_NOTEBOOKS_SYNCED, synced).apply();
    }

    @Override
    public void setSavedSearchesSynced(boolean synced, boolean notify) {
        prefs.edit().putBoolean(KEY_SAVED_SEARCHES_SYNCED, synced).apply();
    }

    @Override
    public void setLoginChallengeCount(int count, boolean notify) {
        prefs.edit().putInt(KEY_LOGIN_CHALLENGE_COUNT, count).apply();
    }

    @Override
    public void setMaxNoteSize(long size, boolean notify) {
        prefs.edit().putLong(KEY_MAX_NOTE_SIZE, size).apply();
    }

    @Override
    public boolean isOfflineNotebooksEnabled() {
        return prefs.getBoolean(KEY_OFFLINE_NOTEBOOKS_ENABLED, false);
    }

    @Override
    public String getEmailDomain() {
        return prefs.getString(KEY_EMAIL_DOMAIN, null);
    }

    @Override
    public long getMaxResourceSize() {
        return prefs.getLong(KEY_MAX_RESOURCE_SIZE, 0);
    }

    @Override
    public void setBusinessUserRole(int role) {
        // The role bits that hasBusinessPermission tests.
        prefs.edit().putInt(KEY_BUSINESS_USER_ROLE, role).apply();
    }

    @Override
    public void setOfflineNotebooksEnabled(boolean enabled, boolean notify) {
        prefs.edit().putBoolean(KEY_OFFLINE_NOTEBOOKS_ENABLED, enabled).apply();
    }

    @Override
    public void setCountryCode(String code, boolean notify) {
        prefs.edit().putString(KEY_COUNTRY_CODE, code).apply();
    }

    @Override
    public void setSharedNotebookCount(int count, boolean notify) {
        prefs.edit().putInt(KEY_SHARED_NOTEBOOK_COUNT, count).apply();
    }

    @Override
    public boolean isPasscodeEnabled() {
        return prefs.getBoolean(KEY_PASSCODE_ENABLED, false);
    }

    @Override
    public long getPasswordChangeTime() {
        return prefs.getLong(KEY_PASSWORD_CHANGE_TIME, 0);
    }

    @Override
    public void setBusinessNoteCount(int count, boolean notify) {
        // NUMBER_OF_BUSINESS_NOTES has no business_ prefix, so clearBusinessInfo leaves this count
        // in place.
        prefs.edit().putInt(KEY_NUMBER_OF_BUSINESS_NOTES, count).apply();
    }

    @Override
    public void setPasscodeEnabled(boolean enabled, boolean notify) {
        prefs.edit().putBoolean(KEY_PASSCODE_ENABLED, enabled).apply();
    }

    @Override
    public void setPasswordChangeTime(long time) {
        prefs.edit().putLong(KEY_PASSWORD_CHANGE_TIME, time).apply();
    }

    @Override
    public void setEmailDomain(String domain) {
        prefs.edit().putString(KEY_EMAIL_DOMAIN, domain).apply();
    }

    @Override
    public boolean isPushNotificationEnabled() {
        return prefs.getBoolean(KEY_PUSH_NOTIFICATION_ENABLED, false);
    }

    @Override
    public int getBusinessNoteCount() {
        return prefs.getInt(KEY_NUMBER_OF_BUSINESS_NOTES, 0);
    }

    @Override
    public boolean isReminderEmailEnabled() {
        // updateUserAttributes compares this flag before overwriting it.
        return prefs.getBoolean(KEY_REMINDER_EMAIL_ENABLED, false);
    }

    @Override
    public void setClientId(String clientId, boolean notify) {
        prefs.edit().putString(KEY_CLIENT_ID, clientId).apply();
    }

    @Override
    public void setPushNotificationEnabled(boolean enabled, boolean notify) {
        prefs.edit().putBoolean(KEY_PUSH_NOTIFICATION_ENABLED, enabled).apply();
    }

    @Override
    public void setUpdatedBusinessNoteCount(int count, boolean notify) {
        prefs.edit().putInt(KEY_UPDATED_BUSINESS_NOTES, count).apply();
    }

    @Override
    public void setLoginMethod(String method, boolean notify) {
        prefs.edit().putString(KEY_LOGIN_METHOD, method).apply();
    }

    @Override
    public boolean isSearchIndexed() {
        return prefs.getBoolean(KEY_SEARCH_INDEXED, false);
    }

    @Override
    public int getLinkedTagCount() {
        return prefs.getInt(KEY_NUMBER_OF_LINKED_TAGS, 0);
    }

    @Override
    public boolean isSearchIndexingInProgress() {
        return prefs.getBoolean(KEY_SEARCH_INDEXING_IN_PROGRESS, false);
    }

    @Override
    public void setAccountAlias(String alias) {
        prefs.edit().putString(KEY_ACCOUNT_ALIAS, alias).apply();
    }

    @Override
    public void setReminderEmailEnabled(boolean enabled, boolean notify) {
        prefs.edit().putBoolean(KEY_REMINDER_EMAIL_ENABLED, enabled).apply();
    }

    @Override
    public void setNoteStoreHost(String host) {
        prefs.edit().putString(KEY_NOTE_STORE_HOST, host).apply();
    }

    @Override
    public void setBusinessEmail(String email) {
        prefs.edit().putString(KEY_BUSINESS_EMAIL, email).apply();
    }

    @Override
    public boolean isSharingEnabled() {
        return prefs.getBoolean(KEY_SHARING_ENABLED, false);
    }

    @Override
    public long getLastBusinessSyncTime() {
        return prefs.getLong(KEY_LAST_BUSINESS_SYNC_TIME, 0);
    }

    @Override
    public boolean isSharedNotebooksSynced() {
        return prefs.getBoolean(KEY_SHARED_NOTEBOOKS_SYNCED, false);
    }

    @Override
    public void setLastBusinessSyncTime(long time) {
        // Its key starts with last_, so clearBusinessInfo's prefix scan misses it; clearSyncState
        // removes it.
        prefs.edit().putLong(KEY_LAST_BUSINESS_SYNC_TIME, time).apply();
    }

    @Override
    public void setSearchIndexed(boolean indexed) {
        prefs.edit().putBoolean(KEY_SEARCH_INDEXED, indexed).apply();
    }

    @Override
    public void setServiceLevelName(String name, boolean notify) {
        prefs.edit().putString(KEY_SERVICE_LEVEL_NAME, name).apply();
    }

    @Override
    public boolean isSyncPending() {
        return prefs.getBoolean(KEY_SYNC_PENDING, false);
    }

    @Override
    public long getLastSyncTime() {
        return prefs.getLong(KEY_LAST_SYNC_TIME, 0);
    }

    @Override
    public String getBusinessUsername() {
        return prefs.getString(KEY_BUSINESS_USERNAME, null);
    }

    @Override
    public boolean isTagsSynced() {
        return prefs.getBoolean(KEY_TAGS_SYNCED, false);
    }

    @Override
    public void setSearchIndexingInProgress(boolean inProgress) {
        prefs.edit().putBoolean(KEY_SEARCH_INDEXING_IN_PROGRESS, inProgress).apply();
    }

    @Override
    public void setBusinessUsername(String username, boolean notify) {
        prefs.edit().putString(KEY_BUSINESS_USERNAME, username).apply();
    }

    @Override
    public boolean isWorkChatEnabled() {
        return prefs.getBoolean(KEY_WORK_CHAT_ENABLED, false);
    }

    @Override
    public int getSkitchCount() {
        return prefs.getInt(KEY_NUMBER_OF_SKITCHES, 0);
    }

    @Override
    public boolean isUpsellDismissed() {
        return prefs.getBoolean(KEY_UPSELL_DISMISSED, false);
    }

    @Override
    public void setDeviceName(String name) {
        prefs.edit().putString(KEY_DEVICE_NAME, name).apply();
    }

    @Override
    public void setSyncPending(boolean pending) {
        prefs.edit().putBoolean(KEY_SYNC_PENDING, pending).apply();
    }

    @Override
    public void setLastRefreshTime(long time, boolean notify) {
        prefs.edit().putLong(KEY_LAST_REFRESH_TIME, time).apply();
    }

    @Override
    public int getTagCount() {
        return prefs.getInt(KEY_NUMBER_OF_TAGS, 0);
    }

    @Override
    public int getUserAccountType() {
        return prefs.getInt(KEY_USER_ACCOUNT_TYPE, 0);
    }

    @Override
    public boolean isWorkspacesEnabled() {
        return prefs.getBoolean(KEY_WORKSPACES_ENABLED, false);
    }

    @Override
    public void setLastAppErrorTime(long time) {
        prefs.edit().putLong(KEY_LAST_APP_ERROR_TIME, time).apply();
    }

    @Override
    public void setWorkChatEnabled(boolean enabled, boolean notify) {
        prefs.edit().putBoolean(KEY_WORK_CHAT_ENABLED, enabled).apply();
    }

    @Override
    public void setLastLoginFailureTime(long time) {
        prefs.edit().putLong(KEY_LAST_LOGIN_FAILURE_TIME, time).apply();
    }

    @Override
    public int getUpdatedBusinessNoteCount() {
        return prefs.getInt(KEY_UPDATED_BUSINESS_NOTES, 0);
    }

    @Override
    public String getDeviceName() {
        return prefs.getString(KEY_DEVICE_NAME, null);
    }

    @Override
    public boolean isContactsSynced() {
        return prefs.getBoolean(KEY_CONTACTS_SYNCED, false);
    }

    @Override
    public void setDisplayName(String name, boolean notify) {
        // A null name removes the key, after which getDisplayName falls back on the username.
        prefs.edit().putString(KEY_DISPLAY_NAME, name).apply();
    }

    @Override
    public void setUserAccountType(int type) {
        prefs.edit().putInt(KEY_USER_ACCOUNT_TYPE, type).apply();
    }

    @Override
    public void setIncomingEmailAddress(String address) {
        prefs.edit().putString(KEY_INCOMING_EMAIL_ADDRESS, address).apply();
    }

    @Override
    public String getPendingEmail() {
        return prefs.getString(KEY_PENDING_EMAIL, null);
    }

    @Override
    public boolean isWorkspacesSynced() {
        return prefs.getBoolean(KEY_WORKSPACES_SYNCED, false);
    }

    @Override
    public void setTagLimit(int limit) {
        prefs.edit().putInt(KEY_TAG_LIMIT, limit).apply();
    }

    @Override
    public void setNotebookLimit(int limit) {
        prefs.edit().putInt(KEY_NOTEBOOK_LIMIT, limit).apply();
    }

    @Override
    public void setSavedSearchLimit(int limit) {
        prefs.edit().putInt(KEY_SAVED_SEARCH_LIMIT, limit).apply();
    }

    @Override
    public void setPendingEmail(String email, boolean notify) {
        prefs.edit().putString(KEY_PENDING_EMAIL, email).apply();
    }

    @Override
    public int getTagLimit() {
        return prefs.getInt(KEY_TAG_LIMIT, 0);
    }

    @Override
    public long getLastAppErrorTime() {
        return prefs.getLong(KEY_LAST_APP_ERROR_TIME, 0);
    }

    @Override
    public boolean isPlacesEnabled() {
        // The home item flags live under upper-case HOME_ENABLE_* keys and read as false until
        // set.
        return prefs.getBoolean(KEY_HOME_ENABLE_PLACES_ITEM, false);
    }

    @Override
    public void setShardId(String shardId) {
        prefs.edit().putString(KEY_SHARD_ID, shardId).apply();
    }

    @Override
    public void setLastFullSyncTime(long time) {
        prefs.edit().putLong(KEY_LAST_FULL_SYNC_TIME, time).apply();
    }

    @Override
    public void setPreferredLanguage(String language, boolean notify) {
        prefs.edit().putString(KEY_PREFERRED_LANGUAGE, language).apply();
    }

    @Override
    public String getPreferredLanguage() {
        // updateUserAttributes compares this value before it overwrites it.
        return prefs.getString(KEY_PREFERRED_LANGUAGE, null);
    }

    @Override
    public boolean isSkitchEnabled() {
        return prefs.getBoolean(KEY_HOME_ENABLE_SKITCH_ITEM, false);
    }

    @Override
    public void setPlacesEnabled(boolean enabled) {
        prefs.edit().putBoolean(KEY_HOME_ENABLE_PLACES_ITEM, enabled).apply();
    }

    @Override
    public void setLinkedNotebookLimit(int limit) {
        prefs.edit().putInt(KEY_LINKED_NOTEBOOK_LIMIT, limit).apply();
    }

    @Override
    public void setLastLogoutTime(long time, boolean notify) {
        prefs.edit().putLong(KEY_LAST_LOGOUT_TIME, time).apply();
    }

    @Override
    public boolean isMarketEnabled() {
        return prefs.getBoolean(KEY_HOME_ENABLE_MARKET_ITEM, false);
    }

    @Override
    public long getLastFullSyncTime() {
        return prefs.getLong(KEY_LAST_FULL_SYNC_TIME, 0);
    }

    @Override
    public long getLastLoginFailureTime() {
        return prefs.getLong(KEY_LAST_LOGIN_FAILURE_TIME, 0);
    }

    @Override
    public boolean isSnoteEnabled() {
        return prefs.getBoolean(KEY_HOME_ENABLE_SNOTE_ITEM, false);
    }

    @Override
    public void setSkitchEnabled(boolean enabled, boolean notify) {
        prefs.edit().putBoolean(KEY_HOME_ENABLE_SKITCH_ITEM, enabled).apply();
    }

    @Override
    public void setSharedNotebookLimit(int limit) {
        prefs.edit().putInt(KEY_SHARED_NOTEBOOK_LIMIT, limit).apply();
    }

    @Override
    public void setWebsiteUrl(String url, boolean notify) {
        prefs.edit().putString(KEY_WEBSITE_URL, url).apply();
    }

    @Override
    public void setAvatarPath(String path, boolean notify) {
        prefs.edit().putString(KEY_AVATAR_PATH, path).apply();
    }

    @Override
    public int getNotebookLimit() {
        // setAccountLimits also writes this key.
        return prefs.getInt(KEY_NOTEBOOK_LIMIT, 0);
    }

    @Override
    public long getLastLogoutTime() {
        return prefs.getLong(KEY_LAST_LOGOUT_TIME, 0);
    }

    @Override
    public void setSnoteEnabled(boolean enabled, boolean notify) {
        prefs.edit().putBoolean(KEY_HOME_ENABLE_SNOTE_ITEM, enabled).apply();
    }

    @Override
    public void setReminderLimit(int limit) {
        prefs.edit().putInt(KEY_REMINDER_LIMIT, limit).apply();
    }

    @Override
    public void setGivenName(String name) {
        prefs.edit().putString(KEY_GIVEN_NAME, name).apply();
    }

    @Override
    public int getLinkedNotebookLimit() {
        return prefs.getInt(KEY_LINKED_NOTEBOOK_LIMIT, 0);
    }

    @Override
    public boolean isExploreEnabled() {
        return prefs.getBoolean(KEY_HOME_ENABLE_EXPLORE_ITEM, false);
    }

    @Override
    public void setMarketEnabled(boolean enabled, boolean notify) {
        prefs.edit().putBoolean(KEY_HOME_ENABLE_MARKET_ITEM, enabled).apply();
    }

    @Override
    public void setContactsSynced(boolean synced) {
        prefs.edit().putBoolean(KEY_CONTACTS_SYNCED, synced).apply();
    }

    @Override
    public void setSyncStatusNotebook(String notebook, boolean notify) {
        prefs.edit().putString(KEY_SYNC_STATUS_NOTEBOOK, notebook).apply();
    }

    @Override
    public void setExploreEnabled(boolean enabled, boolean notify) {
        prefs.edit().putBoolean(KEY_HOME_ENABLE_EXPLORE_ITEM, enabled).apply();
    }

    @Override
    public long getLastRefreshTime() {
        return prefs.getLong(KEY_LAST_REFRESH_TIME, 0);
    }

    @Override
    public String getSyncStatusNotebook() {
        return prefs.getString(KEY_SYNC_STATUS_NOTEBOOK, null);
    }

    @Override
    public String getGivenName() {
        return prefs.getString(KEY_GIVEN_NAME, null);
    }

    @Override
    public boolean isUpsellCheckDone() {
        return prefs.getBoolean(KEY_DESKTOP_UPSELL_CHECK_DONE, false);
    }

    @Override
    public void setTagsSynced(boolean synced) {
        prefs.edit().putBoolean(KEY_TAGS_SYNCED, synced).apply();
    }

    @Override
    public void setBusinessNotebookCount(int count) {
        // putInt here matches the getInt in hasBusinessNotebooks; the key begins with business_,
        // so clearBusinessInfo removes it.
        prefs.edit().putInt(KEY_BUSINESS_NOTEBOOK_COUNT, count).apply();
    }

    @Override
    public void setWorkspacesSynced(boolean synced) {
        prefs.edit().putBoolean(KEY_WORKSPACES_SYNCED, synced).apply();
    }

    @Override
    public void setUpsellCheckDone(boolean done, boolean notify) {
        prefs.edit().putBoolean(KEY_DESKTOP_UPSELL_CHECK_DONE, done).apply();
    }

    @Override
    public String getWebsiteUrl() {
        return prefs.getString(KEY_WEBSITE_URL, null);
    }

    @Override
    public long getLastActiveTime() {
        return prefs.getLong(KEY_LAST_ACTIVE_TIME, 0);
    }

    @Override
    public boolean isUpsellCheckActive() {
        return prefs.getBoolean(KEY_DESKTOP_UPSELL_CHECK_ACTIVE, false);
    }

    @Override
    public void setFamilyName(String name, boolean notify) {
        prefs.edit().putString(KEY_FAMILY_NAME, name).apply();
    }

    @Override
    public void setReminderSyncTime(long time) {
        prefs.edit().putLong(KEY_REMINDER_SYNC_TIME, time).apply();
    }

    @Override
    public void setUpsellDismissed(boolean dismissed) {
        prefs.edit().putBoolean(KEY_UPSELL_DISMISSED, dismissed).apply();
    }

    @Override
    public String getFamilyName() {
        return prefs.getString(KEY_FAMILY_NAME, null);
    }

    @Override
    public long getLastSeenTime() {
        return prefs.getLong(KEY_LAST_SEEN_TIME, 0);
    }

    @Override
    public long getReminderSyncTime() {
        return prefs.getLong(KEY_REMINDER_SYNC_TIME, 0);
    }

    @Override
    public boolean isAdvisoryShown() {
        return prefs.getBoolean(KEY_ADVISORY_SHOWN, false);
    }

    @Override
    public void setPhoneNumber(String number) {
        // setUserContact also writes here.
        prefs.edit().putString(KEY_PHONE_NUMBER, number).apply();
    }

    @Override
    public void setSkitchLimit(int limit) {
        prefs.edit().putInt(KEY_SKITCH_LIMIT, limit).apply();
    }

    @Override
    public int getSkitchLimit() {
        return prefs.getInt(KEY_SKITCH_LIMIT, 0);
    }

    @Override
    public long getPremiumExpiration() {
        return prefs.getLong(KEY_PREMIUM_EXPIRATION, 0);
    }

    @Override
    public long getLastAdvisoryTime() {
        return prefs.getLong(KEY_LAST_ADVISORY_TIME, 0);
    }

    @Override
    public boolean isPhoneVerified() {
        return prefs.getBoolean(KEY_PHONE_VERIFIED, false);
    }

    @Override
    public void setBusinessSsoUrl(String url, boolean notify) {
        prefs.edit().putString(KEY_BUSINESS_SSO_URL, url).apply();
    }

    @Override
    public void setSyncStatusProgress(int progress, boolean notify) {
        // Same key that getSyncStatusProgress reads with its -1 default and setViewOptions writes.
        prefs.edit().putInt(KEY_SYNC_STATUS_PROGRESS, progress).apply();
    }

    @Override
    public long getBusinessAuthTime() {
        return prefs.getLong(KEY_BUSINESS_AUTH_TIME, 0);
    }

    @Override
    public boolean isEmailUpdatePending() {
        return prefs.getBoolean(KEY_EMAIL_UPDATE_PENDING, false);
    }

    @Override
    public void setSyncStatusFlags(int flags, boolean notify) {
        // Same key setViewOptions writes; 0 when absent.
        prefs.edit().putInt(KEY_SYNC_STATUS_FLAGS, flags).apply();
    }

    @Override
    public void setNickname(String nickname) {
        prefs.edit().putString(KEY_NICKNAME, nickname).apply();
    }

    @Override
    public void setAdvisoryShown(boolean shown) {
        prefs.edit().putBoolean(KEY_ADVISORY_SHOWN, shown).apply();
    }

    @Override
    public String getNickname() {
        return prefs.getString(KEY_NICKNAME, null);
    }

    @Override
    public String getPhoneNumber() {
        return prefs.getString(KEY_PHONE_NUMBER, null);
    }

    @Override
    public int getSyncStatusFlags() {
        return prefs.getInt(KEY_SYNC_STATUS_FLAGS, 0);
    }

    @Override
    public boolean isFreeTrialEligible() {
        return prefs.getBoolean(KEY_FREE_TRIAL_ELIGIBLE, false);
    }

    @Override
    public void setOpenIdProvider(String provider, boolean notify) {
        prefs.edit().putString(KEY_OPEN_ID_PROVIDER, provider).apply();
    }

    @Override
    public void setUserStoreHost(String host, boolean notify) {
        prefs.edit().putString(KEY_USER_STORE_HOST, host).apply();
    }

    @Override
    public void setPhoneVerified(boolean verified, boolean notify) {
        prefs.edit().putBoolean(KEY_PHONE_VERIFIED, verified).apply();
    }

    @Override
    public int getSyncStatusCode() {
        // Default 0 here, while getViewOptions reads the same key with default 2.
        return prefs.getInt(KEY_SYNC_STATUSE, 0);
    }

    @Override
    public String getOpenIdProvider() {
        return prefs.getString(KEY_OPEN_ID_PROVIDER, null);
    }

    @Override
    public String getUserStoreHost() {
        return prefs.getString(KEY_USER_STORE_HOST, null);
    }

    @Override
    public void setFreeTrialEligible(boolean eligible, boolean notify) {
        prefs.edit().putBoolean(KEY_FREE_TRIAL_ELIGIBLE, eligible).apply();
    }

    @Override
    public void setSsoProvider(String provider) {
        prefs.edit().putString(KEY_SSO_PROVIDER, provider).apply();
    }

    @Override
    public void setReferralSource(String source) {
        prefs.edit().putString(KEY_REFERRAL_SOURCE, source).apply();
    }

    @Override
    public void setEmailUpdatePending(boolean pending, boolean notify) {
        prefs.edit().putBoolean(KEY_EMAIL_UPDATE_PENDING, pending).apply();
    }

    @Override
    public String getSsoProvider() {
        return prefs.getString(KEY_SSO_PROVIDER, null);
    }

    @Override
    public long getLastUnreadCheckTime() {
        return prefs.getLong(KEY_LAST_UNREAD_CHECK_TIME, 0);
    }

    @Override
    public String getReferralSource() {
        return prefs.getString(KEY_REFERRAL_SOURCE, null);
    }

    @Override
    public boolean isReferralLaunched() {
        return prefs.getBoolean(KEY_REFER_A_FRIEND_PREMIUM_LAUNCHED, false);
    }

    @Override
    public void setBusinessLogoUrl(String url) {
        // Has the business_ prefix, so clearBusinessInfo removes it.
        prefs.edit().putString(KEY_BUSINESS_LOGO_URL, url).apply();
    }

    @Override
    public void setBusinessAuthTime(long time) {
        prefs.edit().putLong(KEY_BUSINESS_AUTH_TIME, time).apply();
    }

    @Override
    public void setLastUnreadCheckTime(long time, boolean notify) {
        prefs.edit().putLong(KEY_LAST_UNREAD_CHECK_TIME, time).apply();
    }

    @Override
    public int getReferralUpsellTimes() {
        return prefs.getInt(KEY_REFER_A_FRIEND_UPSELL_TIMES, 0);
    }

    @Override
    public boolean isNotebookSubscriptionBannerDismissed() {
        return prefs.getBoolean(KEY_DID_DISMISS_NB_SUBSCRIPTION_BANNER, false);
    }

    @Override
    public void setBusinessDescription(String description) {
        prefs.edit().putString(KEY_BUSINESS_DESCRIPTION, description).apply();
    }

    @Override
    public void setLastAdvisoryTime(long time, boolean notify) {
        prefs.edit().putLong(KEY_LAST_ADVISORY_TIME, time).apply();
    }

    @Override
    public void setLastUpsellTime(long time, boolean notify) {
        prefs.edit().putLong(KEY_LAST_UPSELL_TIME, time).apply();
    }

    @Override
    public String getBusinessLogoUrl() {
        return prefs.getString(KEY_BUSINESS_LOGO_URL, null);
    }

    @Override
    public int getReferralCount() {
        return prefs.getInt(KEY_REFERRAL_COUNT, 0);
    }

    @Override
    public boolean isBusinessEmailToastSeen() {
        return prefs.getBoolean(KEY_SAW_BUSINESS_EMAIL_TOAST, false);
    }

    @Override
    public void setAccountIdentifier(String identifier, boolean notify) {
        // Once stored, getAccountIdentifier returns this instead of the decimal user id.
        prefs.edit().putString(KEY_ACCOUNT_IDENTIFIER, identifier).apply();
    }

    @Override
    public void setReferralCount(int count, boolean notify) {
        prefs.edit().putInt(KEY_REFERRAL_COUNT, count).apply();
    }

    @Override
    public void setBusinessEmailToastSeen(boolean seen) {
        prefs.edit().putBoolean(KEY_SAW_BUSINESS_EMAIL_TOAST, seen).apply();
    }
}

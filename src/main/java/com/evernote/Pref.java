/*
 * Declares the app's typed settings as static objects and sends every read and write through
 * SharedPreferences. Each Setting registers itself while it is being built: it joins ALL or
 * DEBUG_ONLY according to its debugOnly flag, and joins BY_KEY for lookup by key. The static block
 * touches Test and ABTestSettings, so the fields of those groups also register as soon as Pref
 * loads. A value is read fresh from the test store or the package store on each call, and the
 * declared default applies while the key is absent. Subclasses add counters, timestamps, numeric
 * parsing of strings and string sets, and observe turns changes to one key into an Observable.
 */
package com.evernote;

import android.content.SharedPreferences;
import android.util.Log;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import io.reactivex.Observable;

/**
 * The app's typed preference settings. Each setting has a key (its field name), a default and a
 * type; main settings live in the package preferences, the Test and ABTestSettings switches in the
 * test preferences. Every setting is listed in ALL or, for the test switches, in DEBUG_ONLY.
 */
public final class Pref {

    /**
     * The Setting constructor fills this list in declaration order with every setting whose
     * debugOnly flag is false, launchTracker included. These three collections must stay above
     * every setting field. Static initializers run in text order, so a setting built before them
     * would call add or put on null and fail Pref's class initialization.
     */
    public static final List<Setting<?>> ALL = new ArrayList<>();
    /**
     * Holds every debugOnly setting: the Test fields, then the ABTestSettings fields, in the order
     * the static block initializes those two classes.
     */
    public static final List<Setting<?>> DEBUG_ONLY = new ArrayList<>();
    /**
     * The lookup is exact and case-sensitive, so RegistrationPrefKeyMobile and
     * registrationPrefKeyMobile are two separate entries. A later setting under a key already
     * present would replace the earlier one here, while both would stay in the lists.
     */
    private static final Map<String, Setting<?>> BY_KEY = new HashMap<>();

    public static final PrefLogger LOGGER = new PrefLogger();

    /**
     * Loads the setting groups, so that ALL and DEBUG_ONLY list every setting.
     */
    public static final Initializer INITIALIZER = new Initializer();

    public static final BooleanPref USE_DARK_THEME = new BooleanPref("USE_DARK_THEME", false, false);
    public static final BooleanPref USE_FOLLOW_SYSTEM = new BooleanPref("USE_FOLLOW_SYSTEM", true, false);
    public static final StringSetting WIDGET_SETTING_DATA = new StringSetting("WIDGET_SETTING_DATA", "", false);
    public static final IntPref EVERHUB_POPUP_SHOW_COUNT = new IntPref("EVERHUB_POPUP_SHOW_COUNT", 0, false);
    public static final BooleanPref EVERHUB_POPUP_SHOW = new BooleanPref("EVERHUB_POPUP_SHOW", false, false);
    public static final IntPref EVERHUB_POPUP_ACTIVE_COUNT = new IntPref("EVERHUB_POPUP_ACTIVE_COUNT", 0, false);
    public static final LongPref EVERHUB_POPUP_LAST_DISMISS_TIME = new LongPref("EVERHUB_POPUP_LAST_DISMISS_TIME", 0L, false);
    public static final StringSetting EVERHUB_POPUP_ICON_URL = new StringSetting("EVERHUB_POPUP_ICON_URL", "", false);
    public static final StringSetting EVERHUB_ENTRANCE_ICON_URL = new StringSetting("EVERHUB_ENTRANCE_ICON_URL", "", false);
    public static final StringSetting EVERHUB_RED_POINT_START_END = new StringSetting("EVERHUB_RED_POINT_START_END", "", false);
    public static final IntPref EVERHUB_RED_POINT_SHOW_COUNT = new IntPref("EVERHUB_RED_POINT_SHOW_COUNT", 0, false);
    public static final BooleanPref NOTIFY_GUIDE_SHOWN = new BooleanPref("NOTIFY_GUIDE_SHOWN", false, false);
    public static final BooleanPref PDF_AI_DISCLAIMER_AGREED = new BooleanPref("PDF_AI_DISCLAIMER_AGREED", false, false);
    public static final StringSetting READ_REMINDER_DATA = new StringSetting("READ_REMINDER_DATA", "", false);
    public static final LongPref WIDGET_COLLECTION_REVIEW_REQUEST_TIME = new LongPref("WIDGET_COLLECTION_REVIEW_REQUEST_TIME", 0L, false);
    public static final BooleanPref QUICK_NOTE_NOTIFICATION = new BooleanPref("QUICK_NOTE_NOTIFICATION", false, false);
    public static final BooleanPref QUICK_NOTE_NOTIFICATION_ENABLED = new BooleanPref("QUICK_NOTE_NOTIFICATION_ENABLED", false, false);
    /**
     * With a null default, value() returns null until something is stored. observe emits nothing
     * when this key is removed.
     */
    public static final StringSetting OFFLINE_NOTEBOOK_REMINDER = new StringSetting("OFFLINE_NOTEBOOK_REMINDER", (String) null, false);
    public static final IntPref CLIPPER_ACCOUNT_ID = new IntPref("CLIPPER_ACCOUNT_ID", 0, false);
    public static final IntPref CLIPPER_LAST_USED_USER_ID = new IntPref("CLIPPER_LAST_USED_USER_ID", 0, false);
    public static final BooleanPref SEND_PREVIOUS_CRASHES = new BooleanPref("SEND_PREVIOUS_CRASHES", false, false);
    public static final BooleanPref FLE_FIRST_REMINDER = new BooleanPref("FLE_FIRST_REMINDER", false, false);
    public static final BooleanPref ASK_LOCATION_PERMISSION = new BooleanPref("ASK_LOCATION_PERMISSION", true, false);
    public static final BooleanPref ASK_FOR_LOCATION = new BooleanPref("ASK_FOR_LOCATION", true, false);
    public static final BooleanPref GPS_ANDOR_NETWORK_LOCATION_ENABLED = new BooleanPref("GPS_ANDOR_NETWORK_LOCATION_ENABLED", false, false);
    public static final BooleanPref WIDGET_USED = new BooleanPref("WIDGET_USED", false, false);
    public static final BooleanPref PENDING_URL_ENABLED = new BooleanPref("PENDING_URL_ENABLED", false, false);
    public static final BooleanPref USE_COMMON_EDITOR_MUTATION_OBSERVER = new BooleanPref("USE_COMMON_EDITOR_MUTATION_OBSERVER", false, false);
    /** Notes open in the common editor (EditorManager.isCe); on by default, as the draft sources expect it. */
    public static final BooleanPref USE_COMMON_EDITOR = new BooleanPref("USE_COMMON_EDITOR", true, false);
    /** Undo/redo in the phone editor (NewNoteFragment.UNDO_REDO_PREF); on by default like USE_COMMON_EDITOR (chosen default). */
    public static final BooleanPref UNDO_REDO = new BooleanPref("UNDO_REDO", true, false);
    public static final BooleanPref SHOW_ARCHIVE_TIPS = new BooleanPref("SHOW_ARCHIVE_TIPS", false, false);
    public static final BooleanPref APP_LAUNCHED = new BooleanPref("APP_LAUNCHED", false, false);
    public static final BooleanPref REMINDER_NOTIFICATIONS = new BooleanPref("REMINDER_NOTIFICATIONS", true, false);
    public static final IntPref QUICK_NOTE_ACCOUNT = new IntPref("QUICK_NOTE_ACCOUNT", 0, false);
    public static final StringSetting PERSISTED_LOGGED_OUT_USERS = new StringSetting("PERSISTED_LOGGED_OUT_USERS", "", false);
    public static final BooleanPref COLLECT_PROMPT_SHOWN = new BooleanPref("COLLECT_PROMPT_SHOWN", false, false);
    public static final BooleanPref FREE_TRIAL_SHOWN_BEFORE_FLE = new BooleanPref("FREE_TRIAL_SHOWN_BEFORE_FLE", false, false);
    public static final BooleanPref MESSAGE_TIPS = new BooleanPref("MESSAGE_TIPS", false, false);
    public static final BooleanPref OFFLINE_NOTEBOOK_DIALOG_SHOWN = new BooleanPref("OFFLINE_NOTEBOOK_DIALOG_SHOWN", false, false);
    public static final StringSetting OFFLINE_DIALOG_NOTEBOOK_GUID = new StringSetting("OFFLINE_DIALOG_NOTEBOOK_GUID", (String) null, false);
    public static final BooleanPref SKITTLE_TUTORIAL_COMPLETED = new BooleanPref("SKITTLE_TUTORIAL_COMPLETED", false, false);
    public static final LongPref INTRO_CARDS_PREF = new LongPref("INTRO_CARDS_PREF", 0L, false);
    public static final BooleanPref SHOW_DIALOG_ON_RESUME = new BooleanPref("SHOW_DIALOG_ON_RESUME", false, false);
    public static final IntPref STANDARD_DIALOG_STATE = new IntPref("STANDARD_DIALOG_STATE", 0, false);
    public static final BooleanPref CONTEXTUAL_OFFLINE_DIALOG_NBS_THIRD_NOTEBOOK_TRIGGERED = new BooleanPref("CONTEXTUAL_OFFLINE_DIALOG_NBS_THIRD_NOTEBOOK_TRIGGERED", false, false);
    public static final BooleanPref CONTEXTUAL_OFFLINE_DIALOG_NBS_THIRD_NOTEBOOK_SHOWN = new BooleanPref("CONTEXTUAL_OFFLINE_DIALOG_NBS_THIRD_NOTEBOOK_SHOWN", false, false);
    public static final LongPref REINTRODUCE_CARDS_DURATION = new LongPref("REINTRODUCE_CARDS_DURATION", 0L, false);
    public static final LongPref LAST_LAUNCH_TIME = new LongPref("LAST_LAUNCH_TIME", 0L, false);
    public static final BooleanPref FINGERPRINT_ENABLED = new BooleanPref("FINGERPRINT_ENABLED", false, false);
    public static final BooleanPref EXTRA_INIT_FLAG = new BooleanPref("EXTRA_INIT_FLAG", false, false);
    public static final BooleanPref OBSERVED_SETTING = new BooleanPref("OBSERVED_SETTING", false, false);
    public static final BooleanPref WORKSPACES_EMPTY = new BooleanPref("WORKSPACES_EMPTY", true, false);
    public static final BooleanPref SPACES_TIP_SHOWN = new BooleanPref("SPACES_TIP_SHOWN", true, false);
    public static final BooleanPref SPACES_ENABLED = new BooleanPref("SPACES_ENABLED", false, false);
    public static final IntPref SVG_CRASH_COUNT = new IntPref("SVG_CRASH_COUNT", 0, false);
    public static final BooleanPref PUSH_TOKEN_TRACKING = new BooleanPref("PUSH_TOKEN_TRACKING", false, false);
    public static final LongPref LAST_VERSION_INSTALL_TIME = new LongPref("LAST_VERSION_INSTALL_TIME", 0L, false);
    public static final BooleanPref RESET_ON_LAUNCH = new BooleanPref("RESET_ON_LAUNCH", false, false);
    public static final BooleanPref RegistrationPrefKeyFlag = new BooleanPref("RegistrationPrefKeyFlag", false, false);
    public static final StringSetting RegistrationPrefKeyMobile = new StringSetting("RegistrationPrefKeyMobile", (String) null, false);
    public static final StringSetting RegistrationPrefKeyOtp = new StringSetting("RegistrationPrefKeyOtp", (String) null, false);
    public static final StringSetting RegistrationPrefKeyPassword = new StringSetting("RegistrationPrefKeyPassword", (String) null, false);
    public static final StringSetting registrationPrefKeyMobile = new StringSetting("registrationPrefKeyMobile", (String) null, false);
    public static final StringSetting registrationPrefKeyCustomToken = new StringSetting("registrationPrefKeyCustomToken", (String) null, false);
    public static final StringSetting registrationPrefKeyOtp = new StringSetting("registrationPrefKeyOtp", (String) null, false);
    public static final BooleanPref googleSignInPref = new BooleanPref("googleSignInPref", false, false);
    public static final StringSetting googleSignUpIdToken = new StringSetting("googleSignUpIdToken", (String) null, false);
    public static final StringSetPref clickedPromoIds = new StringSetPref("clickedPromoIds", false);
    public static final BooleanPref collectEvents = new BooleanPref("collectEvents", false, false);
    public static final BooleanPref collectPromptEnabled = new BooleanPref("collectPromptEnabled", false, false);
    public static final IntPref collectPromptLaunches = new IntPref("collectPromptLaunches", 0, false);
    public static final BooleanPref collectPromptShown = new BooleanPref("collectPromptShown", false, false);
    public static final BooleanPref corruptedDbOnSd = new BooleanPref("corruptedDbOnSd", false, false);
    public static final BooleanPref databaseCorruptedFlag = new BooleanPref("databaseCorruptedFlag", false, false);
    public static final BooleanPref firstLaunchSkittleSeen = new BooleanPref("firstLaunchSkittleSeen", false, false);
    public static final BooleanPref firstLaunchTipSeen = new BooleanPref("firstLaunchTipSeen", false, false);
    public static final BooleanPref freeTrialShown = new BooleanPref("freeTrialShown", false, false);
    public static final BooleanPref inactiveNotificationSent = new BooleanPref("inactiveNotificationSent", false, false);
    public static final BooleanPref mode = new BooleanPref("mode", false, false);
    public static final BooleanPref needsResync = new BooleanPref("needsResync", false, false);
    public static final IntPref promotionDismissed = new IntPref("promotionDismissed", 0, false);
    public static final StringSetting registrationAppVersion = new StringSetting("registrationAppVersion", (String) null, false);
    public static final BooleanPref searchUpsell = new BooleanPref("searchUpsell", false, false);
    public static final BooleanPref searchUpsellState = new BooleanPref("searchUpsellState", false, false);
    public static final IntPref upsellCounter = new IntPref("upsellCounter", 0, false);
    public static final LongPref upsellLastShown = new LongPref("upsellLastShown", 0L, false);
    public static final StringSetting REGISTRATION_MOBILE = new StringSetting("REGISTRATION_MOBILE", (String) null, false);
    public static final StringSetting REGISTRATION_USERNAME = new StringSetting("REGISTRATION_USERNAME", (String) null, false);
    public static final StringSetting REGISTRATION_CAPTCHA = new StringSetting("REGISTRATION_CAPTCHA", (String) null, false);
    public static final StringSetting REGISTRATION_PASSWORD = new StringSetting("REGISTRATION_PASSWORD", (String) null, false);
    public static final BooleanPref REGISTRATION_FLAG = new BooleanPref("REGISTRATION_FLAG", false, false);
    /**
     * This is the only IntPref with a non-zero default. While the key is absent, value() returns
     * 3000 rather than the 0 that getInt falls back to in read.
     */
    public static final IntPref EDIT_TOOLBAR_HIDE_DELAY = new IntPref("EDIT_TOOLBAR_HIDE_DELAY", 3000, false);
    /**
     * It joins ALL like the other main settings, but under the key last_launch_time. That key
     * differs from LAST_LAUNCH_TIME's key, so the two store independent values.
     */
    public static final LaunchTracker launchTracker = new LaunchTracker();

    /**
     * Switches for testing, kept in the test preferences; listed in DEBUG_ONLY.
     */
    public static final class Test {
        public static final BooleanPref BLOCK_JAVASCRIPT_CALLBACKS = new BooleanPref("BLOCK_JAVASCRIPT_CALLBACKS", false, true);
        public static final BooleanPref CE_DEBUG = new BooleanPref("CE_DEBUG", false, true);
        public static final BooleanPref CE_DELAY_STOP_RECORD = new BooleanPref("CE_DELAY_STOP_RECORD", false, true);
        public static final BooleanPref CRASH_ON_START = new BooleanPref("CRASH_ON_START", false, true);
        public static final BooleanPref COLLECT_DISABLE_RELEASE_TYPE_CHECK = new BooleanPref("COLLECT_DISABLE_RELEASE_TYPE_CHECK", false, true);
        public static final BooleanPref COLLECT_SHORT_ONBOARDING_DELAY = new BooleanPref("COLLECT_SHORT_ONBOARDING_DELAY", false, true);
        public static final StringSetting EXTERNAL_COMMON_EDITOR_URL = new StringSetting("EXTERNAL_COMMON_EDITOR_URL", "", true);
        public static final StringSetting EXTERNAL_GRAPH_EDITOR_URL = new StringSetting("EXTERNAL_GRAPH_EDITOR_URL", "", true);
        public static final StringSetting EXTERNAL_MINDMAP_EDITOR_URL = new StringSetting("EXTERNAL_MINDMAP_EDITOR_URL", "", true);
        public static final StringSetting EXTERNAL_SUPER_TEMPLATE_EDITOR_URL = new StringSetting("EXTERNAL_SUPER_TEMPLATE_EDITOR_URL", "", true);
        public static final BooleanPref FEATURE_DEFAULT = new BooleanPref("FEATURE_DEFAULT", false, true);
        public static final BooleanPref FORCE_PROMO_FLAG = new BooleanPref("FORCE_PROMO_FLAG", false, true);
        public static final BooleanPref FORCE_REPORT_SPACY_CLIENT = new BooleanPref("FORCE_REPORT_SPACY_CLIENT", false, true);
        public static final BooleanPref KEY_USE_EXTERNAL_COMMON_EDITOR = new BooleanPref("KEY_USE_EXTERNAL_COMMON_EDITOR", false, true);
        public static final BooleanPref KEY_USE_EXTERNAL_GRAPH_EDITOR = new BooleanPref("KEY_USE_EXTERNAL_GRAPH_EDITOR", false, true);
        public static final BooleanPref KEY_USE_EXTERNAL_MINDMAP_EDITOR = new BooleanPref("KEY_USE_EXTERNAL_MINDMAP_EDITOR", false, true);
        public static final BooleanPref KEY_USE_EXTERNAL_SUPER_TEMPLATE_EDITOR = new BooleanPref("KEY_USE_EXTERNAL_SUPER_TEMPLATE_EDITOR", false, true);
        public static final BooleanPref LEAK_CANARY = new BooleanPref("LEAK_CANARY", false, true);
        public static final BooleanPref OFF_GRAPH_PAY_WALL_CHECK = new BooleanPref("OFF_GRAPH_PAY_WALL_CHECK", false, true);
        public static final BooleanPref RX_STRICT_MODE = new BooleanPref("RX_STRICT_MODE", false, true);
        public static final BooleanPref SHOW_SHADOW_WARNINGS = new BooleanPref("SHOW_SHADOW_WARNINGS", false, true);
        public static final BooleanPref TRACKING_CONSENT = new BooleanPref("TRACKING_CONSENT", false, true);

        /**
         * The body is empty, but calling it makes the JVM initialize Test, which builds and so
         * registers its settings. Class initialization happens once, so later calls add nothing.
         */
        static void init() {
        }
    }

    /**
     * Overrides for split tests and server behaviour, kept in the test preferences; listed in DEBUG_ONLY.
     */
    public static final class ABTestSettings {
        public static final BooleanPref ALLOW_BACK_BUTTON_CHOICE_SCREEN = new BooleanPref("ALLOW_BACK_BUTTON_CHOICE_SCREEN", false, true);
        public static final BooleanPref ALWAYS_SHOW_RENEW_EXPIRED = new BooleanPref("ALWAYS_SHOW_RENEW_EXPIRED", false, true);
        public static final BooleanPref BILLING_PERMISSION_OVERRIDE = new BooleanPref("BILLING_PERMISSION_OVERRIDE", false, true);
        public static final BooleanPref CLAIM_CONTACT_SKIP_FALLBACK = new BooleanPref("CLAIM_CONTACT_SKIP_FALLBACK", false, true);
        /**
         * This is the only ABTestSettings boolean that defaults to true, so isEnabled returns true
         * until false is stored.
         */
        public static final BooleanPref CRASH_REPORTING_ENABLED = new BooleanPref("CRASH_REPORTING_ENABLED", true, true);
        /** The chosen custom service's number as text; null when none is chosen. */
        public static final StringSetting CUSTOM_SERVICE = new StringSetting("CUSTOM_SERVICE", (String) null, true);
        /** A custom service's base URL (scheme, host and port, such as http://127.0.0.1:8080) that every service client takes in place of the app's hosts; null for the app's hosts. */
        public static final StringSetting CUSTOM_SERVICE_URL = new StringSetting("CUSTOM_SERVICE_URL", (String) null, true);
        public static final BooleanPref DEFAULT_NOTEBOOK_PICKER_DISABLED = new BooleanPref("DEFAULT_NOTEBOOK_PICKER_DISABLED", false, true);
        public static final StringSetting DEVICE_OVERRIDE = new StringSetting("DEVICE_OVERRIDE", (String) null, true);
        /**
         * The default "0" parses to 0 through getLongValue while the key is absent. LocaleSettings
         * and SIMULATED_SERVER_FAILURES share this default.
         */
        public static final StringSetting EXPIRED_SERVICE_LEVEL_OVERRIDE = new StringSetting("EXPIRED_SERVICE_LEVEL_OVERRIDE", "0", true);
        public static final BooleanPref EXTENDED_CONTRIBUTOR_WINDOW = new BooleanPref("EXTENDED_CONTRIBUTOR_WINDOW", false, true);
        public static final BooleanPref ExpiringPromoFlag = new BooleanPref("ExpiringPromoFlag", false, true);
        public static final BooleanPref FAIL_PROMOTIONS_SHOWN = new BooleanPref("FAIL_PROMOTIONS_SHOWN", false, true);
        public static final BooleanPref FORCE_EMAIL_PROMO = new BooleanPref("FORCE_EMAIL_PROMO", false, true);
        public static final BooleanPref FORCE_WORKSPACES = new BooleanPref("FORCE_WORKSPACES", false, true);
        public static final StringSetting LocaleSettings = new StringSetting("LocaleSettings", "0", true);
        public static final StringSetting OVERRIDE_IMEI = new StringSetting("OVERRIDE_IMEI", (String) null, true);
        public static final StringSetting OVERRIDE_MAC_ADDRESS = new StringSetting("OVERRIDE_MAC_ADDRESS", (String) null, true);
        public static final StringSetting OVERRIDE_MCC = new StringSetting("OVERRIDE_MCC", (String) null, true);
        public static final StringSetting OVERRIDE_MNC = new StringSetting("OVERRIDE_MNC", (String) null, true);
        public static final StringSetting OVERRIDE_MODEL = new StringSetting("OVERRIDE_MODEL", (String) null, true);
        /**
         * The default is null, so isEnabled is false and value() is null until a value is stored.
         * clear or set(null) brings back null, not false.
         */
        public static final BooleanPref OVERRIDE_PRELOAD_FLAG = new BooleanPref("OVERRIDE_PRELOAD_FLAG", (Boolean) null, true);
        public static final StringSetting PREMIUM_SKU_OVERRIDE = new StringSetting("PREMIUM_SKU_OVERRIDE", (String) null, true);
        public static final StringSetting SIMULATED_SERVER_FAILURES = new StringSetting("SIMULATED_SERVER_FAILURES", "0", true);
        public static final BooleanPref SIMULATE_NO_GOOGLE_PRICES = new BooleanPref("SIMULATE_NO_GOOGLE_PRICES", false, true);
        public static final BooleanPref SKIP_DEFAULT_BIZ_NOTEBOOK_PROMPT = new BooleanPref("SKIP_DEFAULT_BIZ_NOTEBOOK_PROMPT", false, true);
        public static final BooleanPref SKIP_DEFAULT_BUSINESS_NOTEBOOK = new BooleanPref("SKIP_DEFAULT_BUSINESS_NOTEBOOK", false, true);
        public static final BooleanPref SLEEP_FOR_TESTING = new BooleanPref("SLEEP_FOR_TESTING", false, true);
        public static final BooleanPref STACK_TRACES_ENABLED = new BooleanPref("STACK_TRACES_ENABLED", false, true);
        public static final BooleanPref STOP_AFTER_GOOGLE_PURCHASE = new BooleanPref("STOP_AFTER_GOOGLE_PURCHASE", false, true);
        public static final StringSetting SUBSCRIPTION_DAYS_LEFT_OVERRIDE = new StringSetting("SUBSCRIPTION_DAYS_LEFT_OVERRIDE", (String) null, true);
        public static final BooleanPref TEST_CONTRIBUTORS = new BooleanPref("TEST_CONTRIBUTORS", false, true);
        public static final BooleanPref USE_TEST_HTML_OEM_ENGINE = new BooleanPref("USE_TEST_HTML_OEM_ENGINE", false, true);
        public static final BooleanPref USE_TEST_PURCHASE_SKU = new BooleanPref("USE_TEST_PURCHASE_SKU", false, true);
        public static final BooleanPref USE_WEB_BILLING = new BooleanPref("USE_WEB_BILLING", false, true);
        public static final StringSetting checkMessagesDelay = new StringSetting("checkMessagesDelay", (String) null, true);
        public static final StringSetting containerIdOverride = new StringSetting("containerIdOverride", (String) null, true);
        public static final BooleanPref fakeInactivity = new BooleanPref("fakeInactivity", false, true);
        public static final BooleanPref forceDbOpenError = new BooleanPref("forceDbOpenError", false, true);
        public static final BooleanPref idTokenVerify = new BooleanPref("idTokenVerify", false, true);
        public static final StringSetting memoryOverride = new StringSetting("memoryOverride", (String) null, true);
        public static final StringSetting refreshDelay = new StringSetting("refreshDelay", (String) null, true);
        public static final BooleanPref stageServer = new BooleanPref("stageServer", false, true);
        public static final BooleanPref testOemFlag = new BooleanPref("testOemFlag", false, true);
        /**
         * These delays are stored as long values with putLong. The string delays above, such as
         * refreshDelay, instead need getLongValue to be read as numbers.
         */
        public static final LongPref personalSyncDelay = new LongPref("personalSyncDelay", 0L, true);
        public static final LongPref businessSyncDelay = new LongPref("businessSyncDelay", 0L, true);
        public static final LongPref defaultSyncDelay = new LongPref("defaultSyncDelay", 0L, true);
        public static final BooleanPref SKIP_CACHED_SEARCH_RESULTS = new BooleanPref("SKIP_CACHED_SEARCH_RESULTS", false, true);
        public static final StringSetting userIdOverride = new StringSetting("userIdOverride", (String) null, true);
        // Title and notebook-name text size offsets of the note header; 0 keeps the layout's size.
        public static final IntPref TITLE_FONT_OFFSET = new IntPref("TITLE_FONT_OFFSET", 0, true);
        public static final IntPref NOTEBOOK_FONT_OFFSET = new IntPref("NOTEBOOK_FONT_OFFSET", 0, true);

        /**
         * Like Test.init, the body is empty and its call only triggers the class initialization of
         * ABTestSettings.
         */
        static void init() {
        }
    }

    /**
     * The settings as an injectable component: each read goes to {@link Pref}.
     */
    public static final class ConfigSettings {
        @Nullable
        public Setting<?> getSetting(String key) {
            // Returns whatever Pref.getSetting returns, which is null for an unknown key.
            // Referring to Pref here initializes it if needed, so every setting is registered
            // before the lookup.
            return Pref.getSetting(key);
        }
    }

    static {
        // Runs after every Pref field initializer above, so ALL and BY_KEY already hold the main
        // settings. Test is initialized before ABTestSettings, which fixes their order in
        // DEBUG_ONLY.
        Test.init();
        ABTestSettings.init();
    }

    private Pref() {
    }

    @Nullable
    public static Setting<?> getSetting(String key) {
        // Only settings whose classes have been initialized are found. Pref's static block ensures
        // that for both nested groups before this method can run.
        return BY_KEY.get(key);
    }

    public static final class Initializer {
        /**
         * By the time this runs, Pref and with it both nested groups are already initialized. The
         * calls therefore register nothing new, and repeated calls change nothing.
         */
        public void initialize() {
            Test.init();
            ABTestSettings.init();
        }
    }

    public static final class PrefLogger {
        public void debug(Object message, @Nullable Throwable throwable) {
            // Logs at debug level under the tag Pref. String.valueOf turns a null message into the
            // text null, and throwable may be null.
            Log.d("Pref", String.valueOf(message), throwable);
        }
    }

    /**
     * One typed preference value under a key.
     */
    public abstract static class Setting<T> {

        /**
         * Public and also returned by getKey; it is final and assigned once in the constructor.
         */
        public final String key;
        /**
         * May be null, as for most StringSetting fields here; value() then returns null while the
         * key is absent.
         */
        private final T defaultValue;
        /**
         * Decides both the list the setting joins and the store prefs() uses, so a test switch
         * never reads or writes the package preferences.
         */
        private final boolean debugOnly;

        /**
         * Because a setting registers inside its constructor, it is listed the moment its static
         * field is assigned, and no separate registration step exists.
         */
        Setting(String key, T defaultValue, boolean debugOnly) {
            this.key = key;
            this.defaultValue = defaultValue;
            this.debugOnly = debugOnly;
            (debugOnly ? DEBUG_ONLY : ALL).add(this);
            BY_KEY.put(key, this);
        }

        protected SharedPreferences prefs() {
            // The store is fetched on every call and not cached, so each read, write and observe
            // goes to whatever store the helper returns at that moment.
            return debugOnly ? PreferenceHelper.getTestPreferences()
                    : PreferenceHelper.getPackagePreferences(Evernote.getAppContext());
        }

        /**
         * value calls this only after contains(key) is true, so the fallback each subclass passes
         * to its getter matters only if the key disappears between that check and this read.
         */
        protected abstract T read(SharedPreferences prefs);

        /**
         * set calls this only with a non-null value, so subclasses can unbox into putBoolean,
         * putInt and putLong without a null check.
         */
        protected abstract void write(SharedPreferences.Editor editor, T value);

        public String getKey() {
            return key;
        }

        public T defaultValue() {
            return defaultValue;
        }

        public boolean isSet() {
            // Returns true whenever the key is stored, even if the stored value equals the
            // default. Returns false after clear or set(null).
            return prefs().contains(key);
        }

        /**
         * Example: EDIT_TOOLBAR_HIDE_DELAY with no stored key yields 3000. After set(500) it
         * yields 500, and after clear it yields 3000 again.
         */
        public T value() {
            SharedPreferences prefs = prefs();
            // The contains check keeps the declared default in force. Without it, a missing
            // BooleanPref would read false even when its default is true, as
            // REMINDER_NOTIFICATIONS's is.
            return prefs.contains(key) ? read(prefs) : defaultValue;
        }

        /**
         * Stores the value; null removes the key, so the default applies again.
         */
        public void set(@Nullable T value) {
            // Each call opens its own editor, so two set calls make two separate commits.
            SharedPreferences.Editor editor = prefs().edit();
            if (value == null) {
                editor.remove(key);
            } else {
                write(editor, value);
            }
            // apply updates the in-memory values at once and writes to disk in the background. A
            // following value() therefore already sees the change, and registered change
            // listeners, including those from observe, are told.
            editor.apply();
        }

        public void clear() {
            // Has the same effect as set(null): the key is removed and value() falls back to the
            // default.
            prefs().edit().remove(key).apply();
        }

        /**
         * Stores the default, so the setting counts as set from then on.
         */
        public void resetToDefault() {
            set(defaultValue);
        }

        /**
         * Emits the value each time it changes.
         */
        public Observable<T> observe() {
            // Nothing is registered until someone subscribes, and each subscriber gets its own
            // listener. The current value is not emitted at the start; only later changes are.
            return Observable.create(emitter -> {
                SharedPreferences prefs = prefs();
                // The listener fires for every key in the store, and the filter below passes only
                // changes to this key.
                SharedPreferences.OnSharedPreferenceChangeListener listener = (changed, changedKey) -> {
                    // The code calls key.equals rather than changedKey.equals, so a null
                    // changedKey, which the platform may pass after Editor.clear, simply fails the
                    // match.
                    if (key.equals(changedKey)) {
                        // Re-reads through value(), so a removed key emits the default rather than
                        // the removed value.
                        T value = value();
                        // A setting whose default is null emits nothing when its key is removed,
                        // since RxJava does not accept null items.
                        if (value != null) {
                            emitter.onNext(value);
                        }
                    }
                };
                prefs.registerOnSharedPreferenceChangeListener(listener);
                // Runs on dispose and removes the listener. SharedPreferences holds listeners only
                // weakly, so this lambda's reference is what keeps the listener reachable while
                // the subscription lasts.
                emitter.setCancellable(() -> prefs.unregisterOnSharedPreferenceChangeListener(listener));
            });
        }
    }

    /**
     * A true/false setting whose default may be null, as OVERRIDE_PRELOAD_FLAG's is.
     */
    public static class BooleanPref extends Setting<Boolean> {
        BooleanPref(String key, Boolean defaultValue, boolean debugOnly) {
            super(key, defaultValue, debugOnly);
        }

        @Override
        protected Boolean read(SharedPreferences prefs) {
            // If a non-boolean value is stored under the key, getBoolean throws ClassCastException
            // instead of returning the fallback.
            return prefs.getBoolean(key, false);
        }

        @Override
        protected void write(SharedPreferences.Editor editor, Boolean value) {
            editor.putBoolean(key, value);
        }

        public boolean isEnabled() {
            // Handles a null value, which comes from a null default, by counting it as off instead
            // of throwing on unboxing.
            return Boolean.TRUE.equals(value());
        }

        /**
         * Stores true, so isEnabled returns true from then on, whatever the default is.
         */
        public void markShown() {
            set(true);
        }
    }

    public static class IntPref extends Setting<Integer> {
        IntPref(String key, Integer defaultValue, boolean debugOnly) {
            super(key, defaultValue, debugOnly);
        }

        @Override
        protected Integer read(SharedPreferences prefs) {
            // If a value of another type, such as a long, is stored under the key, getInt throws
            // ClassCastException.
            return prefs.getInt(key, 0);
        }

        @Override
        protected void write(SharedPreferences.Editor editor, Integer value) {
            editor.putInt(key, value);
        }

        /**
         * Reads the stored or default value, adds delta and stores the sum; unboxing value() means
         * a null default would throw. Integer arithmetic wraps, so 2147483647 plus 1 is stored as
         * -2147483648. Example: an unset upsellCounter reads 0, and increase(2) stores 2.
         */
        public void increase(int delta) {
            set(value() + delta);
        }

        /**
         * Counts one more.
         */
        public void update() {
            // Example: SVG_CRASH_COUNT at 4 becomes 5.
            increase(1);
        }
    }

    public static class LongPref extends Setting<Long> {
        LongPref(String key, Long defaultValue, boolean debugOnly) {
            super(key, defaultValue, debugOnly);
        }

        @Override
        protected Long read(SharedPreferences prefs) {
            return prefs.getLong(key, 0L);
        }

        @Override
        protected void write(SharedPreferences.Editor editor, Long value) {
            editor.putLong(key, value);
        }

        /**
         * Stores the current time.
         */
        public void update() {
            set(System.currentTimeMillis());
        }

        /**
         * Whether the stored time lies more than ageMillis before now.
         */
        public boolean isOlderThan(long ageMillis) {
            // Unboxes value(), so a null default would throw; every LongPref here defaults to 0L.
            // Example: with 1000 stored and the clock at 6000, ageMillis 5000 gives a difference
            // of 5000, which is not greater, so false; ageMillis 4999 gives true. An unset
            // timestamp reads 0, so any non-negative ageMillis below the current epoch
            // milliseconds gives true.
            return System.currentTimeMillis() - value() > ageMillis;
        }
    }

    public static class StringSetting extends Setting<String> {
        StringSetting(String key, String defaultValue, boolean debugOnly) {
            super(key, defaultValue, debugOnly);
        }

        @Override
        protected String read(SharedPreferences prefs) {
            return prefs.getString(key, null);
        }

        @Override
        protected void write(SharedPreferences.Editor editor, String value) {
            editor.putString(key, value);
        }

        /**
         * @return the value read as a number, or defaultValue when it is empty or no number
         */
        public long getLongValue(long defaultValue) {
            // The parameter shares its name with the setting's default but is a separate value.
            // The stored or declared string is read first, and this number is returned only when
            // that string is null or fails to parse.
            try {
                String value = value();
                // Examples: " 42 " parses to 42 after trim. "" and "abc" throw
                // NumberFormatException and give defaultValue. A null value gives defaultValue
                // without any parsing.
                return value == null ? defaultValue : Long.parseLong(value.trim());
            } catch (NumberFormatException e) {
                return defaultValue;
            }
        }
    }

    public static class StringSetPref extends Setting<Set<String>> {
        StringSetPref(String key, boolean debugOnly) {
            // Collections.emptySet is immutable, so a caller that adds to the set from value() on
            // an unset key gets UnsupportedOperationException.
            super(key, Collections.<String>emptySet(), debugOnly);
        }

        @Override
        protected Set<String> read(SharedPreferences prefs) {
            // Copies into a new HashSet because the platform forbids changing the set getStringSet
            // returns; the copy belongs to the caller and may be changed.
            return new HashSet<>(prefs.getStringSet(key, Collections.<String>emptySet()));
        }

        @Override
        protected void write(SharedPreferences.Editor editor, Set<String> value) {
            // Stores the caller's set as given, while value() later hands back a copy rather than
            // that instance.
            editor.putStringSet(key, value);
        }
    }

    /**
     * The time of the last launch, which Evernote.recordLaunchTime stores under "last_launch_time".
     */
    public static final class LaunchTracker extends LongPref {
        /**
         * Inherits update and isOlderThan, so recording and checking the launch time use
         * LongPref's current-time and age logic.
         */
        LaunchTracker() {
            super("last_launch_time", 0L, false);
        }
    }
}

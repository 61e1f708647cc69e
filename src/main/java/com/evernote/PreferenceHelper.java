/*
 * Wraps Android SharedPreferences in static read and write helpers that resolve either the
 * package-named default file or a named file, mostly through the application context, and queue
 * writes with apply. clear empties the default or a named file except for PRESERVED_KEYS, then
 * empties the sync-task, TSD and quick-note files and resets two in-memory stores. The nested
 * AccountLimitsCache keeps per-tier limits in a static EnumMap, filled lazily from JSON strings in
 * its own file, and saveAccountLimits replaces both the file and the map from a session. Two byte
 * helpers XOR a string with a key or hash it together with a key using SHA-256.
 */
package com.evernote;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.messages.promo.TSDProducer.TsdStorage;
import com.evernote.thrift.TException;
import com.evernote.util.CollectionUtils;
import com.evernote.util.AppConfig;
import com.evernote.util.ServiceLocator;
import com.evernote.util.StorageMemoryUtils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import logging.TaggedLogger;
import tiers.AccountLimits;
import tiers.ServiceLevel;
import client.AccountLimitsSession;
import tiers.UserException;
import app.purchase.PurchaseStore;
import state.StateCache;

public class PreferenceHelper {
  protected static final TaggedLogger LOG = TaggedLogger.forName(PreferenceHelper.class.getSimpleName());

  /**
   * One hour in milliseconds, 3,600,000, held as its decimal string.
   */
  public static final String ONE_HOUR_MILLIS = String.valueOf(TimeUnit.HOURS
      .toMillis(1));

  /**
   * Keys that clear leaves in place when it wipes a preferences file; every other key in that
   * file is removed. Adding a key here makes it survive clear. Lookup is a linear scan of the
   * list. The Pref settings that the list also named by shrunk names (Pref.Extra.w0 and the like)
   * stand nowhere in the tree and no code reads their keys, so they are not listed.
   */
  public static final List<String> PRESERVED_KEYS = Arrays.asList(
      "CAMPAIGN_DATA_SENT",
      "rating_status",
      "DYN_offline_status",
      "DYN_image_search_status",
      "DYN_multi_platform_status",
      "shortcut_installed_on_home",
      "feature_discovery_viewed",
      "feature_discovery_version",
      "pricing_event_enabled",
      "MISSED_MSG_INVITE_TOKEN",
      "MISSED_MSG_INVITE_URL",
      "CONSUMED_INVITE_TOKEN",
      "version_code",
      "prev_version_code",
      "DID_SHOW_CONTEXT_EDUCATION_KEY",
      "fd_context_card",
      "USER_NEW_LANDING_REGISTERED_OR_LOGGED_IN",
      "APP_UPDATE_REMINDER_SHOWN",
      "CLIPPER_UPSELL_SHOWN",
      "FIRST_VERSION_INSTALL_TIME");

  /**
   * Maps a preference key to an int code; the static block below fills it once and then wraps it
   * unmodifiable, so any put after class init throws UnsupportedOperationException.
   */
  public static Map<String, Integer> KEY_TYPES = null;

  static
  {
    Map<String, Integer> types = new HashMap<String, Integer>();
    types.put("is_loggedin", 2);

    types.put("username", 4);

    // A second put for the same key replaces the earlier value, so the map holds one entry for
    // "username".
    types.put("username", 4);
    types.put("shardid", 4);
    types.put("userid", 2);
    types.put("PIN_ENABLED", 1);
    types.put(Pref.FINGERPRINT_ENABLED.key, 1);
    types.put("last_viewed_notes", 4);
    types.put("VIDEO_CAPTURE_ENABLED", 1);
    types.put("SERVICE_LEVEL", 2);
    // The wrapped HashMap is reachable only through this view, so readers see the finished map.
    KEY_TYPES = Collections.unmodifiableMap(types);
  }

  /**
   * Only key is checked for null; filename is handed to getSharedPreferences as given. apply makes
   * the new value visible to readers at once and writes the file to disk later.
   */
  public static void writeStringToFile(@Nullable String filename, @Nullable String key,
      String value) {
    if (key == null) {
      LOG.warnWithThrowable(
          "writeString - filename and/or key is null; aborting", null);
      return;
    }

    final Context context = Evernote.getAppContext();
    final SharedPreferences prefs = getPreferencesFile(context, filename);
    final SharedPreferences.Editor edit = prefs.edit();

    edit.putString(key, value).apply();
  }

  /**
   * Stores the list as one JSON array string in the default file, so ["a","b"] becomes the text
   * ["a","b"], and getStringList reverses this. A null list or a null or empty key logs a warning
   * and writes nothing, while an empty list is stored as [].
   */
  public static void writeStringList(@Nullable String key, @Nullable List<String> value) {
    if(value == null || TextUtils.isEmpty(key)) {
      LOG.warnWithThrowable("writeStringList - list or key is null; aborting", null);
      return;
    }

    SharedPreferences preferences = getDefaultPreferences();
    SharedPreferences.Editor editor = preferences.edit();
    JSONArray jsonArray = new JSONArray(value);
    editor.putString(key, jsonArray.toString()).apply();
  }

  @Nullable
  public static List<String> getStringList(@Nullable String key) throws JSONException {
    List<String> stringList = null;
    SharedPreferences preferences = getDefaultPreferences();
    String jsonArray = preferences.getString(key, null);

    if(jsonArray == null) {
      return null;
    }

    JSONArray array = new JSONArray(jsonArray);
    stringList = new ArrayList<>(array.length());
    for (int i = 0; i < array.length(); i++) {
      stringList
          .add(array.getString(i));
    }

    return stringList;
  }

  /**
   * A null context aborts before anything changes; otherwise the chosen file loses every key not
   * in PRESERVED_KEYS, and the files and stores after it are reset without any exemption.
   */
  public static void clear(@Nullable Context context, @Nullable String prefsFile) {
    LOG.debugWithThrowable("clear()", null);

    if (context == null) {
      LOG.errorWithThrowable("clear - context is null; aborting", null);
      return;
    }

    SharedPreferences prefs = null;
    // A null or empty name selects getPackagePreferences.
    if (TextUtils.isEmpty(prefsFile)) {
      prefs = getPackagePreferences(context);
    }
    else {
      prefs = context.getSharedPreferences(prefsFile, Context.MODE_PRIVATE);
    }
    // Removals are queued on one editor while walking the key set returned by getAll, then applied
    // together, so preserved keys keep their values.
    Iterator<String> it = prefs.getAll().keySet().iterator();
    SharedPreferences.Editor edit = prefs.edit();
    while (it.hasNext()) {
      String key = it.next();
      if (!PRESERVED_KEYS.contains(key)) {
        edit.remove(key);
      }
    }
    edit.apply();

    SharedPreferences tasksPrefs = SyncTaskStore
        .getSyncTaskPreferences(context);
    SharedPreferences.Editor tasksEdit = tasksPrefs.edit();
    tasksEdit.clear().apply();

    SharedPreferences tsdPrefs = TsdStorage
        .getPreferences(context);
    SharedPreferences.Editor tsdEditor = tsdPrefs.edit();
    tsdEditor.clear().apply();

    PurchaseStore.getInstance().reset();
    StateCache.clear();

    final SharedPreferences quickNPrefs = context.getSharedPreferences("QuickNotePreferences", Context.MODE_PRIVATE);
    SharedPreferences.Editor quickNEd = quickNPrefs.edit();
    // commit writes synchronously, unlike the apply calls above, so this last file is already on
    // disk when clear returns.
    quickNEd.clear().commit();
  }

  /**
   * Removes the given keys from the package default file in one apply, and a key that is absent is
   * simply ignored by remove. Null or empty varargs return without touching preferences.
   */
  public static void removeKeys(@Nullable final String... keys) {
    if (CollectionUtils.isArrayEmpty(keys)) {
      return;
    }

    final Context context = Evernote.getAppContext();
    final SharedPreferences prefs = getPackagePreferences(context);
    final Collection<String> keysToRemove = Arrays.asList(keys);

    final SharedPreferences.Editor edit = prefs.edit();

    if (edit == null || CollectionUtils.isCollectionEmpty(keysToRemove)) {
      return;
    }

    for (String key : keysToRemove) {
      edit.remove(key);
    }

    edit.apply();
  }

  @Nullable
  public static byte[] xorEncrypt(@Nullable String plainOrCryptText, @Nullable String key) {
    byte[] cipherText = null;
    if (plainOrCryptText != null && key != null)
    {
      try {
        cipherText = plainOrCryptText.getBytes("UTF-8");
        byte[] keyBytes = key.getBytes("UTF-8");
        int keyLen = keyBytes.length;
        int cipherLen = cipherText.length;
        for (int i = 0; i < cipherLen; i++) {
          // i % keyLen cycles through the key: a 5-byte input with a 2-byte key uses key bytes
          // 0,1,0,1,0. An empty key with non-empty text divides by zero and throws
          // ArithmeticException.
          cipherText[i] = ((byte) (cipherText[i] ^ keyBytes[i % keyLen]));
        }
      } catch (UnsupportedEncodingException e) {
        LOG.errorWithThrowable("encrypt()::" + e.toString(), e);
      }
      return cipherText;
    }

    // Builds " plainOrCryptText", " key" or both, so the log names each null argument.
    String missing = (plainOrCryptText == null) ? " plainOrCryptText" : "";
    missing += (key == null) ? " key" : "";
    LOG.errorWithThrowable("encrypt()::" + missing + " is/are null", null);

    return null;
  }

  /**
   * A null key skips the file entirely and returns defaultValue.
   */
  public static boolean getBooleanFromFile(@Nullable String filename, @Nullable String key, boolean defaultValue) {
    if (key == null) {
      LOG.warnWithThrowable(
          "getBooleanValue - filename and/or key is null; returning defaultValue",
          null);
      return defaultValue;
    }

    final Context context = Evernote.getAppContext();
    final SharedPreferences prefs = getPreferencesFile(context, filename);

    boolean retValue = prefs.getBoolean(key, defaultValue);

    return retValue;
  }

  /**
   * Reads the default file like getBoolean, except that a null key returns defaultValue without
   * logging.
   */
  public static boolean getBoolean2(@Nullable String key, boolean defaultValue) {
    if (key == null) {
      return defaultValue;
    }

    SharedPreferences prefs = getDefaultPreferences();
    boolean returnValue = prefs.getBoolean(key, defaultValue);
    return returnValue;
  }

  public static SharedPreferences getDefaultPreferences() {
    final Context context = Evernote.getAppContext();

    return getPackagePreferences(context);
  }

  /**
   * Unlike getLong and getString, this passes key straight through with no null check, as do
   * getIntFromFile, writeInt and writeIntToFile.
   */
  public static int getInt(@Nullable String key, int defaultValue) {
    final SharedPreferences prefs = getDefaultPreferences();
    return prefs.getInt(key, defaultValue);
  }

  public static int getIntFromFile(@Nullable String filename, @Nullable String key,
      int defaultValue) {
    final SharedPreferences prefs = getPreferencesFile(Evernote.getAppContext(), filename);
    return prefs.getInt(key, defaultValue);
  }

  public static long getLong(@Nullable String key, long defaultValue) {
    if (key == null) {
      LOG.warnWithThrowable("getLongValue - key is null; returning defaultValue", null);
      return defaultValue;
    }

    final SharedPreferences prefs = getDefaultPreferences();
    long returnValue = prefs.getLong(key, defaultValue);
    return returnValue;
  }

  public static long getLongFromFile(@Nullable String filename, @Nullable String key,
      long defaultValue) {
    if (key == null) {
      LOG.warnWithThrowable(
          "getLongValue - filename and/or key is null; returning defaultValue", null);
      return defaultValue;
    }

    final SharedPreferences prefs = getPreferencesFile(Evernote.getAppContext(), filename);
    long returnValue = prefs.getLong(key, defaultValue);
    return returnValue;
  }

  /**
   * Mode 0 is MODE_PRIVATE. The "<package>_preferences" name matches the file Android's
   * PreferenceManager uses for default preferences, so values written here and through that API
   * share one file.
   */
  public static SharedPreferences getPackagePreferences(Context context) {
    return context.getSharedPreferences(context.getPackageName() + "_preferences", 0);
  }

  public static android.content.SharedPreferences getPreferencesFile(Context context,
      String prefsFile) {
    return context.getSharedPreferences(prefsFile, Context.MODE_PRIVATE);
  }

  /**
   * Same as getPreferencesFile, but it supplies the application context itself.
   */
  public static SharedPreferences getFilePreferences(String prefsFile) {
    final Context context = Evernote.getAppContext();
    return getPreferencesFile(context, prefsFile);
  }

  @Nullable
  public static String getString(@Nullable String key, @Nullable String defaultValue) {
    if (key == null) {
      LOG.warnWithThrowable("getStringValue - key is null; returning defaultValue",
          null);
      return defaultValue;
    }

    final SharedPreferences prefs = getDefaultPreferences();
    String returnValue = prefs.getString(key, defaultValue);
    return returnValue;
  }

  @Nullable
  public static String getStringFromFile(@Nullable String filename, @Nullable String key,
      @Nullable String defaultValue) {
    if (key == null) {
      LOG.warnWithThrowable(
          "getStringValue - filename and/or key is null; returning defaultValue", null);
      return defaultValue;
    }

    final SharedPreferences prefs = getPreferencesFile(Evernote.getAppContext(), filename);
    String returnValue = prefs.getString(key, defaultValue);
    return returnValue;
  }

  public static SharedPreferences getTestPreferences() {
    // A separate named file, so its values never mix with the default file.
    return getPreferencesFile(Evernote.getAppContext(), "com.evernote.test.prefs");
  }

  public static void incrementInt(@Nullable String key, int defaultValue) {
    // A missing key starts from defaultValue, so with default 0 the first call stores 1, and a
    // stored 4 becomes 5. Integer.MAX_VALUE wraps to Integer.MIN_VALUE.
    int curr = getInt(key, defaultValue);
    writeInt(key, curr + 1);
  }

  @Nullable
  public static byte[] sha256(@Nullable String plainText, @Nullable String key) {
    byte[] hash = null;
    if (plainText != null && key != null)
    {
      try {
        MessageDigest hasher = MessageDigest.getInstance("SHA-256");
        byte[] plainTextBytes = plainText.getBytes("UTF-8");
        byte[] keyBytes = key.getBytes("UTF-8");
        hasher.update(plainTextBytes);
        hasher.update(keyBytes);
        hash = hasher.digest();
      } catch (UnsupportedEncodingException | NoSuchAlgorithmException uae) {
        LOG.errorWithThrowable(uae.toString(), uae);
      }
      // An encoding or algorithm failure leaves hash null, so null means either a missing argument
      // or a failure.
      return hash;
    }

    LOG.errorWithThrowable("plainText or key is null", null);
    return null;
  }

  /**
   * A null key logs a warning and writes nothing; filename is not checked.
   */
  public static void writeBooleanToFile(@Nullable String filename, @Nullable String key,
      boolean value) {
    if (key == null) {
      LOG.warnWithThrowable(
          "writeBoolean - filename and/or key is null; aborting", null);
      return;
    }

    final Context context = Evernote.getAppContext();
    final SharedPreferences prefs = getPreferencesFile(context, filename);
    final SharedPreferences.Editor edit = prefs.edit();

    edit.putBoolean(key, value).apply();
  }

  public static void writeBoolean(@Nullable String key, boolean value) {
    if (key == null) {
      LOG.warnWithThrowable(
          "writeBoolean - attempting to write boolean with null key; aborting", null);
      return;
    }

    final SharedPreferences prefs = getDefaultPreferences();
    final SharedPreferences.Editor edit = prefs.edit();

    edit.putBoolean(key, value).apply();
  }

  public static void writeInt(@Nullable String key, int value) {
    final SharedPreferences prefs = getDefaultPreferences();
    final SharedPreferences.Editor edit = prefs.edit();

    edit.putInt(key, value).apply();
  }

  public static void writeIntToFile(@Nullable String filename, @Nullable String key, int value) {
    final Context context = Evernote.getAppContext();
    final SharedPreferences prefs = getPreferencesFile(context, filename);
    final SharedPreferences.Editor edit = prefs.edit();

    edit.putInt(key, value).apply();
  }

  public static void writeLong(@Nullable String key, long value) {
    if (key == null) {
      LOG.warnWithThrowable(
          "writeLong - attempting to write long with null key; aborting", null);
      return;
    }

    final SharedPreferences prefs = getDefaultPreferences();
    final SharedPreferences.Editor edit = prefs.edit();
    edit.putLong(key, value).apply();
  }

  public static void writeLongToFile(@Nullable String filename, @Nullable String key, long value) {
    if (key == null) {
      LOG.warnWithThrowable(
          "writeLong - filename and/or key is null; aborting", null);
      return;
    }

    final Context context = Evernote.getAppContext();
    final SharedPreferences prefs = getPreferencesFile(context, filename);
    final SharedPreferences.Editor edit = prefs.edit();

    edit.putLong(key, value).apply();
  }

  /**
   * Passing a null value to putString is the same as removing the key, so writeString(key, null)
   * deletes the entry.
   */
  public static void writeString(@Nullable String key, @Nullable String value) {
    if (key == null) {
      LOG.warnWithThrowable(
          "writeString - attempting to write string with null key; aborting", null);
      return;
    }

    final SharedPreferences prefs = getDefaultPreferences();
    final SharedPreferences.Editor edit = prefs.edit();

    edit.putString(key, value).apply();
  }

  /**
   * Pairs an int count with a label; it is a plain mutable holder with no behavior.
   */
  public static class IdValuePair {
    public int count;
    public String label;

    public IdValuePair(int count, String label) {
      this.count = count;
      this.label = label;
    }
  }

  /**
   * Per-tier account limits, cached in memory and persisted as JSON strings in PREF_FILE_CACHED, a
   * file clear does not touch.
   */
  public static class AccountLimitsCache {
    /**
     * Null until the first getAccountLimits or saveAccountLimits call. Readers use the class lock
     * held by the synchronized static methods, and saveAccountLimits swaps in a fresh map instead
     * of changing this one.
     */
    private static EnumMap<ServiceLevel, AccountLimits> accountLimitsByLevel;

    /**
     * Resets only the stored refresh time to 0 and leaves the cached limits and the map alone;
     * saveAccountLimits is the only place here that writes a real time.
     */
    public static void clearLastRefreshed() {
      final Context context = Evernote.getAppContext();
      final SharedPreferences sharedPrefs = getCachePreferences(context);

      sharedPrefs.edit().putLong("PREF_ACCOUNT_LIMITS_LAST_REFRESHED", 0L).apply();
    }

    @NonNull
    public synchronized static EnumMap<ServiceLevel, AccountLimits> getAccountLimits(Context context)
    {
      // Loads on first use; because the method is synchronized, concurrent first callers build the
      // map once.
      if (accountLimitsByLevel == null) {
        initAccountLimits(context);
      }

      return accountLimitsByLevel;
    }

    /**
     * Falls back to 25 MiB (26,214,400 bytes) when the lookup fails. A tier missing from the map
     * makes get return null, and the getter call on it throws into the catch; for example,
     * PLUS_MINUS after initAccountLimits, which never loads that tier.
     */
    public static String formatNoteSizeMax(@NonNull ServiceLevel level) {
      final Context context = Evernote.getAppContext();
      long uploadLimit = 25 * 1024 * 1024;
      try {
        uploadLimit = PreferenceHelper.AccountLimitsCache.getAccountLimits(context).get(level)
            .getNoteSizeMax();
      } catch (Exception ex) {
        LOG.errorWithThrowable(" Failed to get upload limit information", null);
        LOG.errorWithThrowable(" Context = " + context, null);
        LOG.errorWithThrowable(
            " Accounts object = " + PreferenceHelper.AccountLimitsCache.getAccountLimits(context), null);
        LOG.errorWithThrowable(" Service Level = " + level, null);
        AppConfig.reportHandledException(ex);
      }
      return StorageMemoryUtils.formatBytes(uploadLimit);
    }

    /**
     * Follows the same flow as formatNoteSizeMax but for the upload limit, with a 60 MiB
     * (62,914,560 bytes) fallback equal to the BASIC fallback in loadAccountLimits.
     */
    public static String formatUploadLimit(@NonNull ServiceLevel level) {
      final Context context = Evernote.getAppContext();
      long uploadLimit = 60 * 1024 * 1024;
      try {
        uploadLimit = PreferenceHelper.AccountLimitsCache.getAccountLimits(context).get(level)
            .getUploadLimit();
      } catch (Exception ex) {
        LOG.errorWithThrowable(" Failed to get upload limit information", null);
        LOG.errorWithThrowable(" Context = " + context, null);
        LOG.errorWithThrowable(
            " Accounts object = " + PreferenceHelper.AccountLimitsCache.getAccountLimits(context), null);
        LOG.errorWithThrowable(" Service Level = " + level, null);
        AppConfig.reportHandledException(ex);
      }
      return StorageMemoryUtils.formatBytes(uploadLimit);
    }

    @Nullable
    public static AccountLimits loadAccountLimits(Context context, String key)
    {
      final SharedPreferences sharedPrefs = getCachePreferences(context);
      String storedValue = sharedPrefs.getString(key, "");

      AccountLimits limits = new AccountLimits();
      JSONObject jso;
      try {
        // Every field is required: a missing or mistyped field throws, and the setters that
        // already ran keep their parsed values.
        jso = new JSONObject(storedValue);
        limits.setUserMailLimitDaily(jso.getInt("ACC_LIMIT_INT_USER_MAIL_LIMIT_DAILY"));
        limits.setNoteSizeMax(jso.getLong("ACC_LIMIT_LONG_NOTE_SIZE_MAX"));
        limits.setResourceSizeMax(jso.getLong("ACC_LIMIT_LONG_RESOURCE_SIZE_MAX"));
        limits.setUserLinkedNotebookMax(jso.getInt("ACC_LIMIT_INT_USER_LINKED_NOTEBOOK_MAX"));
        limits.setUploadLimit(jso.getLong("ACC_LIMIT_LONG_UPLOAD_LIMIT"));
        limits.setUserNoteCountMax(jso.getInt("ACC_LIMIT_INT_USER_NOTE_COUNT_MAX"));
        limits.setUserNotebookCountMax(jso.getInt("ACC_LIMIT_INT_USER_NOTEBOOK_COUNT_MAX"));
        limits.setUserTagCountMax(jso.getInt("ACC_LIMIT_INT_USER_TAG_COUNT_MAX"));
        limits.setNoteTagCountMax(jso.getInt("ACC_LIMIT_INT_NOTE_TAG_COUNT_MAX"));
        limits.setUserSavedSearchesMax(jso.getInt("ACC_LIMIT_INT_USER_SAVED_SEARCHES_MAX"));
        limits.setNoteResourceCountMax(jso.getInt("ACC_LIMIT_INT_NOTE_RESOURCE_COUNT_MAX"));
        limits.setUserAdvertisedDeviceLimit(jso.getInt("ACC_LIMIT_INT_USER_ADVERTISED_DEVICE_LIMIT"));
      } catch (Exception e) {
        LOG.errorWithThrowable("unable to convert JSON to account limits", null);
        // The fallback sets only the upload limit: 60 MiB for basic, 1 GiB for plus, 10 GiB for
        // premium and business, and 20 GiB for pro. It overwrites an upload limit already parsed
        // before a later field failed, and a key not listed here leaves the limit unset.
        switch (key) {
          case "PREF_BASIC_ACCOUNT_LIMITS":
            limits.setUploadLimit(62914560L);
            break;
          case "PREF_PLUS_ACCOUNT_LIMITS":
            limits.setUploadLimit(1073741824L);
            break;
          case "PREF_PREMIUM_ACCOUNT_LIMITS":
          case "PREF_BUSINESS_ACCOUNT_LIMITS":
            limits.setUploadLimit(10737418240L);
            break;
          case "PREF_PRO_ACCOUNT_LIMITS":
            limits.setUploadLimit(21474836480L);
        }
      }

      return limits;
    }

    public static SharedPreferences getCachePreferences(Context context)
    {
      return context.getSharedPreferences("PREF_FILE_CACHED", Context.MODE_PRIVATE);
    }

    protected synchronized static void initAccountLimits(Context context) {
      // Builds a new map holding the five tiers read from stored JSON. Other levels, such as
      // PLUS_MINUS, stay absent, so get returns null for them until saveAccountLimits replaces the
      // map.
      accountLimitsByLevel = new EnumMap<>(ServiceLevel.class);

      accountLimitsByLevel.put(ServiceLevel.BASIC, loadAccountLimits(context, "PREF_BASIC_ACCOUNT_LIMITS"));
      accountLimitsByLevel.put(ServiceLevel.PLUS, loadAccountLimits(context,
          "PREF_PLUS_ACCOUNT_LIMITS"));
      accountLimitsByLevel.put(ServiceLevel.PREMIUM, loadAccountLimits(context,
          "PREF_PREMIUM_ACCOUNT_LIMITS"));
      accountLimitsByLevel.put(ServiceLevel.BUSINESS, loadAccountLimits(context,
          "PREF_BUSINESS_ACCOUNT_LIMITS"));
      accountLimitsByLevel.put(ServiceLevel.PRO, loadAccountLimits(context, "PREF_PRO_ACCOUNT_LIMITS"));
    }

    /**
     * Fetches limits for every ServiceLevel from session, stores each as JSON and rebuilds the
     * in-memory map. All writes go through one editor applied at the end. If session throws
     * partway, nothing reaches preferences, and the in-memory map keeps its previous contents.
     */
    public static void saveAccountLimits(SharedPreferences sharedPrefs, AccountLimitsSession session)
        throws UserException, TException
    {
      SharedPreferences.Editor edit = sharedPrefs.edit();
      EnumMap<ServiceLevel, AccountLimits> newLimits = new EnumMap<>(ServiceLevel.class);

      // go through each tier, retrieving its respective account limit.
      // save these in shared prefs,
      // also store them in memory.
      AccountLimits limits;
      for (ServiceLevel level : ServiceLevel.values()) {
        limits = session.getAccountLimits(level);

        JSONObject jso = new JSONObject();
        try {
          jso.put("ACC_LIMIT_INT_USER_MAIL_LIMIT_DAILY", limits.getUserMailLimitDaily());
          jso.put("ACC_LIMIT_LONG_NOTE_SIZE_MAX", limits.getNoteSizeMax());
          jso.put("ACC_LIMIT_LONG_RESOURCE_SIZE_MAX", limits.getResourceSizeMax());
          jso.put("ACC_LIMIT_INT_USER_LINKED_NOTEBOOK_MAX", limits.getUserLinkedNotebookMax());
          jso.put("ACC_LIMIT_LONG_UPLOAD_LIMIT", limits.getUploadLimit());
          jso.put("ACC_LIMIT_INT_USER_NOTE_COUNT_MAX", limits.getUserNoteCountMax());
          jso.put("ACC_LIMIT_INT_USER_NOTEBOOK_COUNT_MAX", limits.getUserNotebookCountMax());
          jso.put("ACC_LIMIT_INT_USER_TAG_COUNT_MAX", limits.getUserTagCountMax());
          jso.put("ACC_LIMIT_INT_NOTE_TAG_COUNT_MAX", limits.getNoteTagCountMax());
          jso.put("ACC_LIMIT_INT_USER_SAVED_SEARCHES_MAX", limits.getUserSavedSearchesMax());
          jso.put("ACC_LIMIT_INT_NOTE_RESOURCE_COUNT_MAX", limits.getNoteResourceCountMax());
          jso.put("ACC_LIMIT_INT_USER_ADVERTISED_DEVICE_LIMIT",
              limits.getUserAdvertisedDeviceLimit());
        } catch (Exception ex) {
          // A conversion failure is only logged, and the partly filled object is still stored
          // below.
          LOG.errorWithThrowable("accountLimitsToJSON - exception thrown converting AccountLimit to JSON: ", ex);
        }

        String key = null;

        switch (level) {
        case BASIC:
        // PLUS_MINUS shares the BASIC key, so the file keeps whichever of the two comes later in
        // values() order, while the in-memory map holds both separately. After a restart,
        // initAccountLimits reads that single entry as BASIC.
        case PLUS_MINUS:
          key = "PREF_BASIC_ACCOUNT_LIMITS";
          break;
        case PLUS:
          key = "PREF_PLUS_ACCOUNT_LIMITS";
          break;
        case PREMIUM:
          key = "PREF_PREMIUM_ACCOUNT_LIMITS";
          break;
        case BUSINESS:
          key = "PREF_BUSINESS_ACCOUNT_LIMITS";
          break;
        case PRO:
          key = "PREF_PRO_ACCOUNT_LIMITS";
          break;
        default:
          LOG.errorWithThrowable("Missing service level", null);
          // When isDebug() is true, an unmapped level throws IllegalStateException and abandons
          // the whole save; otherwise it is stored under the BASIC key.
          if (ServiceLocator.features().isDebug()) {
            throw new IllegalStateException("not implemented");
          }

          key = "PREF_BASIC_ACCOUNT_LIMITS";
          break;
        }

        edit.putString(key, jso.toString());
        newLimits.put(level, limits);
      }

      // Locks the same monitor as the synchronized static methods, so a reader in getAccountLimits
      // sees either the old map or the new one whole.
      synchronized (AccountLimitsCache.class) {
        accountLimitsByLevel = newLimits;
      }

      // The refresh time is taken only after every session call has succeeded, and it goes out in
      // the same apply as the limits.
      edit.putLong("PREF_ACCOUNT_LIMITS_LAST_REFRESHED", System.currentTimeMillis());
      edit.apply();
    }
  }
}

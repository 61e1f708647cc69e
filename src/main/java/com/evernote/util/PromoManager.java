/*
 * Decides which promotions, bundled or cached as JSON, apply to this device, and asks the service
 * to check or activate them. A single instance, built from the application context, gathers device
 * traits once in its constructor (carrier codes, a hashed model, a hashed TAC, the preload status
 * and a device id) and keeps them in fields that the inner Promo class reads when matching. Promo
 * definitions are parsed lazily into a cached list, then filtered by device match and by per-promo
 * flags held in SharedPreferences. Those flags are keyed on the promo code plus the device id, so
 * a change of device id changes every key.
 */
package com.evernote.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.evernote.Evernote;
import com.evernote.Pref;
import com.evernote.PreferenceHelper;
import com.evernote.android.permission.Permission;
import com.evernote.android.permission.PermissionManager;
import com.evernote.client.AbstractAccount;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;
import com.evernote.ui.helper.ScreenUtils;
import com.google.android.exoplayer2.util.UiUtils;
import com.obnevio.eldaren.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.AppUtils;
import hashing.HashUtils;
import logging.TaggedLogger;
import text2.LayoutUtils;

/**
 * Promo is a non-static inner class, so every Promo reads this instance's device fields and prefs
 * when it matches or stores state.
 */
public class PromoManager {

  /**
   * Returned by parseStringArray for absent keys; a zero-length list is what isPromoApplicable
   * reads as "criterion not set".
   */
  private static final String[] emptyStrings = new String[0];
  /**
   * volatile so the double-checked locking in getInstance publishes a fully constructed instance
   * to other threads.
   */
  private static volatile PromoManager instance;
  protected static final TaggedLogger log = TaggedLogger.forClass(PromoManager.class);
  /**
   * Boxed so that null means "not yet known"; the constructor falls back to fetchPreloadFlag when
   * no override set it, and isPromoApplicable treats null as false.
   */
  protected Boolean preloadFlag;
  protected String mnc;
  protected String mcc;
  protected SharedPreferences prefs;
  /**
   * Hex string of the MD5 of model; it stays null if hashing throws.
   */
  protected String modelHash;
  /**
   * Set only on the IMEI route of the constructor; otherwise it stays null, so TAC lists can never
   * match and getOemUserAgent sends "c/null".
   */
  protected String tacHash;
  /**
   * Holds the result of getVerifiedApplicablePromos; only clearPromoCache resets it, while the
   * parsed promosCache is never reset here.
   */
  private List<Promo> applicablePromosCache;

  private String imei;
  private String model;
  private String macAddress;
  private String deviceId;

  /**
   * Filled once by loadPromos and shared by every lookup method, which all return or filter these
   * same Promo objects.
   */
  private List<Promo> promosCache;
  private Context context;
  /**
   * True when the constructor could not pick any device id; updateDeviceIdIfNeeded reads it and
   * clears it.
   */
  private Boolean needsDeviceIdUpdate = false;

  /**
   * Collects device traits in a fixed order: overrides, model hash, carrier codes, preload flag,
   * then the device id. Failures inside the outer try are caught and logged, and the fields keep
   * whatever was set before the failure.
   */
  @SuppressLint("MissingPermission")
  private PromoManager(Context context) {
    this.context = context;
    this.prefs = PromoUtil.getPromoPrefs(context);
    if (PromoUtil.DEBUG_LOGGING) {
      log.infoWithThrowable("PCodeManager - constructing", null);
    }
    try {
      SharedPreferences packagePrefs = PreferenceHelper.getPackagePreferences(this.context);

      // For debugging only.
      if (ServiceLocator.features().isDevBuild() || ServiceLocator.features().isCiBuild()) {
        log.infoWithThrowable("PCodeManager - pulling information from test preferences for CI/Dev build", null);
        // In dev and CI builds these overrides win, because the later steps fill mcc, mnc, model
        // and imei only while they are still empty, and the preload check runs only while
        // preloadFlag is null.
        imei = Pref.ABTestSettings.OVERRIDE_IMEI.value();
        mcc = Pref.ABTestSettings.OVERRIDE_MCC.value();
        mnc = Pref.ABTestSettings.OVERRIDE_MNC.value();
        model = Pref.ABTestSettings.OVERRIDE_MODEL.value();
        macAddress = Pref.ABTestSettings.OVERRIDE_MAC_ADDRESS.value();
        preloadFlag = Pref.ABTestSettings.OVERRIDE_PRELOAD_FLAG.value();

        log.infoWithThrowable("Overidden device params:", null);
        if (imei != null) {
          log.infoWithThrowable("Imei: " + imei, null);
        }
        if (mcc != null) {
          log.infoWithThrowable("MCC: " + mcc, null);
        }
        if (mnc != null) {
          log.infoWithThrowable("MNC: " + mnc, null);
        }
        if (model != null) {
          log.infoWithThrowable("Model: " + model, null);
        }
        if (macAddress != null) {
          log.infoWithThrowable("Mac Address: " + macAddress, null);
        }
        if (preloadFlag != null) {
          log.infoWithThrowable("Preload flag set? : " + preloadFlag, null);
        }
      }

      String telephonyMNC = null;
      TelephonyManager telephonyManager = null;
      // The telephony service is looked up only after privacy agreement; with no manager, both the
      // carrier codes and the IMEI route are skipped.
      boolean shouldSearchForDeviceId = UiUtils.isPrivacyPolicyAgreed();

      if (shouldSearchForDeviceId) {
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
      }
      AppUtils.logError("是否已同意隐私弹窗:" + shouldSearchForDeviceId, null);

      MessageDigest messageDigest = null;
      try {
        // One MD5 instance serves both the model hash and the TAC hash below; digest() resets it
        // after each call, so the second hash starts clean.
        messageDigest = MessageDigest.getInstance("MD5");
        // A null or empty override falls back to Build.MODEL before hashing.
        if (TextUtils.isEmpty(model)) {
          model = android.os.Build.MODEL;
        }
        modelHash = HashUtils.toHexString(messageDigest.digest(model.getBytes("UTF-8")));

      } catch (Exception e) {
        if (PromoUtil.DEBUG_LOGGING) {
          log.errorWithThrowable("Error getting model", e);
        }
      }

      if (telephonyManager != null) {
        telephonyMNC = null;
        try {
          // The SIM operator string is the MCC followed by the MNC: for "310260", mcc becomes
          // "310" and mnc "260". A string shorter than three characters throws and is caught
          // below, leaving both unset.
          telephonyMNC = telephonyManager.getSimOperator();
          if (!TextUtils.isEmpty(telephonyMNC)) {
            mcc = TextUtils.isEmpty(mcc) ? telephonyMNC.substring(0, 3) : mcc;
            mnc = TextUtils.isEmpty(mnc) ? telephonyMNC.substring(3, telephonyMNC.length())
                : mnc;
          }
          if (PromoUtil.DEBUG_LOGGING && (TextUtils.isEmpty(mcc) || TextUtils.isEmpty(mnc))) {
            log.infoWithThrowable("Couldn't get MCC, MNC", null);
          }
          if (PromoUtil.DEBUG_LOGGING) {
            log.infoWithThrowable("Phone type=" + telephonyManager.getPhoneType(), null);
          }
        } catch (Exception e) {
          if (PromoUtil.DEBUG_LOGGING) {
            log.errorWithThrowable("PCodeManager()::Couldn't get MCC or MNC", e);
          }
        }
      } else if (PromoUtil.DEBUG_LOGGING) {
        log.infoWithThrowable("No Telephony Manager", null);
      }

      SharedPreferences promoPrefs = PromoUtil.getPromoPrefs(context);

      // Runs only when no dev or CI override supplied a value.
      if (preloadFlag == null) {
        preloadFlag = fetchPreloadFlag(false);
      }

      // An id persisted by an earlier run is reused, so promo keys and their stored flags stay
      // stable across launches.
      if (promoPrefs.contains("DEVICE_ID")) {
        // Reuse a persisted device id if there is one.
        deviceId = promoPrefs.getString("DEVICE_ID", null);
        if (deviceId != null) {
          if (PromoUtil.DEBUG_LOGGING) {
            log.infoWithThrowable("Using persisted device id", null);
          }
          // Logged here because the early return skips the logDeviceParams call at the end of the
          // constructor.
          logDeviceParams();
          // With a persisted id, the IMEI route below is skipped. tacHash then stays null, and
          // migrateOldPromo is not run.
          return;
        }
      }

      try {
        // The IMEI route needs the manager, the PHONE permission, a non-empty device id and no MAC
        // address override, all four together.
        if (telephonyManager != null &&
            PermissionManager.getInstance().hasPermission(Permission.PHONE) &&
            !TextUtils.isEmpty(telephonyManager.getDeviceId()) &&
            TextUtils.isEmpty(macAddress)) {
          if (PromoUtil.DEBUG_LOGGING) {
            log.infoWithThrowable("Went IMEI Route", null);
          }

          // An overridden IMEI takes precedence over the one reported by the device.
          String telephonyDeviceId = telephonyManager.getDeviceId();
          imei = TextUtils.isEmpty(imei) ?
              telephonyDeviceId :
              imei;

          // The TAC is the first 8 digits of the IMEI.
          if (messageDigest != null) {
            // substring(0, 8) needs an IMEI of at least eight characters; a shorter one throws
            // into the catch below, so deviceId is not set and nothing is persisted.
            tacHash = HashUtils.toHexString(messageDigest.digest(
                imei.substring(0, 8).getBytes("UTF-8")));
          } else if (PromoUtil.DEBUG_LOGGING) {
            log.errorWithThrowable("Message digest was null, so no TAC hash", null);
          }

          if (!TextUtils.isEmpty(imei)) {
            migrateOldPromo(telephonyMNC, packagePrefs);
          } else if (PromoUtil.DEBUG_LOGGING) {
            log.infoWithThrowable("Couldn't get IMEI", null);
          }
          deviceId = imei;
          needsDeviceIdUpdate = false;

        } else if (!TextUtils.isEmpty(imei)) {
          // An override IMEI outside the IMEI route gets a "V1" prefix, so "123" becomes "V1123";
          // only the IMEI route uses the bare IMEI.
          deviceId = "V1" + imei;
          needsDeviceIdUpdate = false;
        } else if (UiUtils.isPrivacyPolicyAgreed()) {
          // safe to get device id
          log.debugWithThrowable("get ANDROID_ID", null);
          // The Android ID path uses the same "V1" prefix as the override branch above.
          deviceId = "V1" + ScreenUtils.getAndroidId();
          needsDeviceIdUpdate = false;
        } else {
          // Device id not available yet; updateDeviceIdIfNeeded() sets it later
          needsDeviceIdUpdate = true;
        }

        // Reached on every branch, including the deferred one, where deviceId may still be null.
        promoPrefs.edit().putString("DEVICE_ID", deviceId).apply();

      } catch (Exception e) {
        if (PromoUtil.DEBUG_LOGGING) {
          log.errorWithThrowable("PCodeManager()::Failed trying to find device id ", e);
        }
      }
    } catch (Exception e) {
      if (PromoUtil.DEBUG_LOGGING) {
        log.errorWithThrowable("PCodeManager()::Failed somewhere ", e);
      }
    }

    logDeviceParams();
  }

  /**
   * Drops the singleton so the next getInstance builds a new one and reads the device traits
   * again; references already held keep the old instance.
   */
  public static void reset() {
    instance = null;
  }

  /**
   * Builds the key of the used flag: promo key "X1" gives "PROMO_USED_X1". migrateOldPromo also
   * calls it with a SIM operator string as the argument.
   */
  protected static String promoUsedKey(String promoKey) {
    return "PROMO_USED_" + promoKey;
  }

  /**
   * Returns emptyStrings when the key is missing or JSON null. A JSON null element becomes null,
   * or the hash of null when hashing is asked for. A non-array value throws JSONException, which
   * loadPromos catches for that promo only.
   */
  private String[] parseStringArray(JSONObject o, String key, boolean createHash)
      throws JSONException {
    String[] returnValue;
    if (!o.isNull(key)) {
      JSONArray jsonCodes = o.getJSONArray(key);
      String[] parsedCodes = new String[jsonCodes.length()];
      for (int i = 0; i < jsonCodes.length(); i++) {
        if (createHash) {
          parsedCodes[i] = HashUtils.toHexString(HashUtils.digest(!jsonCodes.isNull(i) ?
              jsonCodes.getString(i) :
              null));
        } else {
          parsedCodes[i] = !jsonCodes.isNull(i) ?
              jsonCodes.getString(i) :
              null;
        }
      }
      returnValue = parsedCodes;
    } else {
      returnValue = emptyStrings;
    }
    return returnValue;
  }

  /**
   * Double-checked locking: only the first call's context is used, and later calls ignore their
   * argument. The application context is kept so that no short-lived component is held.
   */
  public static PromoManager getInstance(Context context) {
    if (instance == null) {
      synchronized (PromoManager.class) {
        if (instance == null) {
          instance = new PromoManager(context.getApplicationContext());
        }
      }
    }
    return instance;
  }

  /**
   * Reads the JSON cached in the cache prefs if present, else the bundled raw resource; dev and CI
   * builds also append test promos. Each element is parsed on its own, and a malformed one is
   * logged and skipped. The cache field is assigned before parsing, so later calls return this
   * list without rereading, even when an earlier read threw partway.
   */
  private synchronized List<Promo> loadPromos(Context context) throws Exception {

    if (promosCache != null) {
      return promosCache;
    } else {
      promosCache = new ArrayList<Promo>();
    }

    InputStream inputStream;

    JSONArray jsonPromos;
    SharedPreferences cachedPromos;
    cachedPromos = PromoUtil.getCachePrefs(context);
    if (cachedPromos.contains("CACHED_PROMOS")) {
      String promos = cachedPromos.getString("CACHED_PROMOS", null);

      jsonPromos = new JSONArray(promos);
    } else {
      inputStream = this.context.getResources().openRawResource(R.raw.status);
      jsonPromos = readPromosJson(inputStream);
    }

    if (ServiceLocator.features().isDevBuild() || ServiceLocator.features().isCiBuild()) {

      JSONArray jsonTestPromos = loadTestPromos();

      if (jsonTestPromos != null) {
        for (int i = 0; i < jsonTestPromos.length(); i++) {
          log.debugWithThrowable("\nAdding test promo:\n" + jsonTestPromos.get(i), null);
          jsonPromos.put(jsonTestPromos.get(i));
        }
      }
    }

    for (int i = 0; i < jsonPromos.length(); i++) {
      try {
        final JSONObject jsonPromo = jsonPromos.getJSONObject(i);

        // JSON key "a" holds the MCCs, "b" the MNCs, "c" the TACs and "i" the models; the last two
        // are hashed so they compare with the hashed device values.
        final String[] mccs = parseStringArray(jsonPromo, "a", false);
        final String[] mncs = parseStringArray(jsonPromo, "b", false);
        final String[] tacs = parseStringArray(jsonPromo, "c", true);
        final String[] models = parseStringArray(jsonPromo, "i", true);

        final String extra = jsonPromo.isNull("d") ? null : jsonPromo.getString("d");
        final String code = jsonPromo.isNull("e") ? null : jsonPromo.getString("e");
        final String title = jsonPromo.isNull("f") ? null : jsonPromo.getString("f");
        final String prefix = jsonPromo.isNull("k") ? null : jsonPromo.getString("k");
        // A missing "g" gives 0 months, and a missing "h" or "j" gives false.
        final int monthsFree = jsonPromo.isNull("g") ? 0 : jsonPromo.getInt("g");
        final boolean persisted = !jsonPromo.isNull("h") && jsonPromo.getBoolean("h");
        final boolean preloadFlagRequired = !jsonPromo.isNull("j") && jsonPromo.getBoolean("j");

        promosCache.add(new Promo(prefix, mncs, mccs, tacs, models, extra, code, title, monthsFree,
            persisted, preloadFlagRequired));

      } catch (Exception e) {
        log.errorWithThrowable("Couldn't parse promo::", e);
      }
    }

    return promosCache;
  }

  /**
   * Looks for test_promo.json in the app files directory; it returns null when the file is absent
   * or unreadable, and loadPromos then adds nothing.
   */
  private JSONArray loadTestPromos() {
    JSONArray jsonTestPromos = null;
    String testPromoFile = ServiceLocator.file().getFilesDirPath() + "/test_promo.json";

    if (PromoUtil.DEBUG_LOGGING) {
      log.debugWithThrowable("looking for test file in " + testPromoFile, null);
    }
    File file = new File(testPromoFile);

    if (file.exists()) {
      try {
        FileInputStream testPromoFileInputStream =
            new FileInputStream(file);

        jsonTestPromos = readPromosJson(testPromoFileInputStream);
      } catch (FileNotFoundException fnfe) {
        if (PromoUtil.DEBUG_LOGGING) {
          log.errorWithThrowable("Couldn't load test promos due to fnfe", null);
        }
      }
    }

    return jsonTestPromos;
  }

  /**
   * Builds the key of the verified flag: promo key "X1" gives "PROMO_VERIFIED_X1".
   */
  protected static String promoVerifiedKey(String promoKey) {
    return "PROMO_VERIFIED_" + promoKey;
  }

  /**
   * The result is cached in the promo prefs, and force bypasses that cache. The flag is true when
   * this app is a system app, or when the named helper package is signed with the same key and is
   * itself a system app. On any Throwable it returns false and stores nothing, so the next call
   * tries again.
   */
  public static boolean fetchPreloadFlag(boolean force) {
    boolean rc = false;

    SharedPreferences promoPrefs = PromoUtil.getPromoPrefs(Evernote.getAppContext());

    if (!force && promoPrefs.contains("PRELOAD_FLAG_PREF")) {
      rc = promoPrefs.getBoolean("PRELOAD_FLAG_PREF", false);
      if (PromoUtil.DEBUG_LOGGING) {
        log.infoWithThrowable("Using persisted preload flag", null);
      }
    } else {
      try {
        // Preloaded if this app, or a promo helper signed with the same key, is a system app.
        boolean result = false;
        Context context = Evernote.getAppContext();
        PackageManager packageManager = context.getPackageManager();
        int flags = packageManager.getApplicationInfo(context.getPackageName(), 0).flags;

        if ((flags & ApplicationInfo.FLAG_SYSTEM) != 0) {

          result = true;
        } else if (packageManager.checkSignatures(Evernote.getAppContext().getPackageName(),
            "com.evernote.promohelper") ==
            PackageManager.SIGNATURE_MATCH) {
          int promoAppFlags =
              packageManager.getApplicationInfo("com.evernote.promohelper", 0).flags;
          if ((promoAppFlags & ApplicationInfo.FLAG_SYSTEM) != 0) {
            result = true;
          }
        }

        rc = result;
        if (PromoUtil.DEBUG_LOGGING) {
          log.infoWithThrowable("preload flag = " + rc, null);
        }
        promoPrefs.edit().putBoolean("PRELOAD_FLAG_PREF", rc).apply();
      } catch (Throwable x) {
        log.errorWithThrowable("failed to fetch preload flag", x);
      }
    }

    return rc;
  }

  /**
   * Maps the server responseCode to a result code: -103 gives 5, -102 gives 4, 100 or 104 gives 1,
   * and 200, 204 or 205 give 6 after the fields are copied into the promo. Any other code gives 2.
   * A non-numeric code throws NumberFormatException, and the callers' catch turns it into 3.
   */
  private int parseActivateResponse(String response, Promo promo) throws JSONException {
    int activateResponse;
    JSONObject jsonResponse = new JSONObject(response);
    if (jsonResponse.has("dontCacheResponseCode")) {
      // read but not used
      jsonResponse.getBoolean("dontCacheResponseCode");
    }

    int responseCode = Integer.parseInt(jsonResponse.getString("responseCode"));
    switch (responseCode) {
      case -103:
        activateResponse = 5;
        break;
      case -102:
        activateResponse = 4;
        break;
      case 100:
      case 104:
        activateResponse = 1;
        break;
      // 205 marks the promo as an email promo and then shares the 200 handling below.
      case 205:
        promo.isEmail = true;
        log.debugWithThrowable("promo.isEmail = true", null);
        // fall through
      case 204:
      case 200:
        if (jsonResponse.has("premiumMonths")) {
          String premiumMonthsX = jsonResponse.getString("premiumMonths");
          if (!TextUtils.isEmpty(premiumMonthsX)) {
            // The values are parsed only when present and non-empty, so the promo keeps its
            // earlier premiumMonths, pointValue and serviceLevel otherwise.
            promo.premiumMonths = Integer.parseInt(premiumMonthsX);
          }

        }

        if (jsonResponse.has("pointValue")) {
          String pointValueX = jsonResponse.getString("pointValue");
          if (!TextUtils.isEmpty(pointValueX)) {
            promo.pointValue = Integer.parseInt(pointValueX);
          }
        }
        if (jsonResponse.has("serviceLevel")) {
          String serviceLevel = jsonResponse.getString("serviceLevel");
          if (!TextUtils.isEmpty(serviceLevel)) {
            // valueOf throws for a name that is not a ServiceLevel constant, and the caller's
            // catch turns that into 3.
            promo.serviceLevel = tiers.ServiceLevel.valueOf(serviceLevel);
          }
        }

        if (Pref.ABTestSettings.FORCE_EMAIL_PROMO.value()) {
          log.warnWithThrowable("DEBUG OPTION ON -- forcing promo as email promo", null);
          promo.isEmail = true;
        }

        activateResponse = 6;
        break;
      default:
        activateResponse = 2;
    }

    return activateResponse;
  }

  private void logDeviceParams() {
    if (!PromoUtil.DEBUG_LOGGING) {
      return;
    }
    log.infoWithThrowable(LayoutUtils.newBuilder("PCodeManager::Model Number=")
        .append(model).toString(), null);
    log.infoWithThrowable("PCodeManager::Model Number Hash=" + modelHash, null);
    log.infoWithThrowable("PCodeManager::MNC Number=" + mnc, null);
    log.infoWithThrowable("PCodeManager::MCC Number=" + mcc, null);
    log.infoWithThrowable("PCodeManager::IMEI Number=" + imei, null);
    log.infoWithThrowable("PCodeManager::TAC Number=" + tacHash, null);
    log.infoWithThrowable("PCodeManager::Mac Address=" + macAddress, null);
    log.infoWithThrowable("PCodeManager::DeviceId=" + deviceId, null);
    log.infoWithThrowable("PCodeManager::Preload Flag Set?=" + preloadFlag, null);
  }

  /**
   * Reads the whole stream into memory and parses it as a JSON array. It returns null on any read
   * or parse error, and the finally block closes the stream in every case.
   */
  private JSONArray readPromosJson(InputStream inputStream) {

    try {

      int size = inputStream.available();
      // available() may report 0; a buffer of at least one byte keeps the read loop making
      // progress.
      byte[] buffer = new byte[Math.max(size, 1)];
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      int n;

      while ((n = inputStream.read(buffer)) != -1) {
        out.write(buffer, 0, n);
      }

      // Decodes with the platform default charset.
      String jFile = new String(out.toByteArray());

      return new JSONArray(jFile);

    } catch (Exception e) {
      log.errorWithThrowable("Error in readPromos", e);

    } finally {
      try {
        if (inputStream != null) {
          inputStream.close();
        }
      } catch (Exception ignore) {

      }
    }
    return null;
  }

  /**
   * Acts only when the constructor deferred the id. It sets "V1" plus the Android ID and persists
   * it, without checking privacy agreement itself. The flag is cleared first, so this runs at most
   * once per instance. Promo keys change afterwards, so flags stored under the old keys are no
   * longer read.
   */
  public void updateDeviceIdIfNeeded() {

    log.infoWithThrowable("PCodeManager::updateDeviceIdIfNeeded", null);
    if (needsDeviceIdUpdate) {
      log.infoWithThrowable("PCodeManager::updateDeviceId", null);
      needsDeviceIdUpdate = false;

      deviceId = new StringBuilder("V1").append(ScreenUtils.getAndroidId()).toString();
      SharedPreferences promoPrefs = PromoUtil.getPromoPrefs(context);
      promoPrefs.edit().putString("DEVICE_ID", deviceId).apply();
      log.infoWithThrowable("PCodeManager::DeviceId=" + deviceId, null);
    }
  }

  /**
   * Returns 2 (logged as Invalid) without any network call when no verified applicable promo
   * exists. It returns 3 (Retry) when account info is missing or anything throws, and otherwise
   * the parseActivateResponse result. It passes false as the last argument, where checkPromotion
   * passes true.
   */
  public int activate(Promo promo) {
    if (!hasApplicablePromo()) {
      if (PromoUtil.DEBUG_LOGGING) {
        log.infoWithThrowable("activate - no applicable promotion; returning ActivateResponse.Invalid", null);
      }
      return 2;
    }

    try {
      AppAccountInfo accountInfo =
          ServiceLocator.accountManager().getAccount().getAccountInfo();

      if (accountInfo == null) {
        if (PromoUtil.DEBUG_LOGGING) {
          log.infoWithThrowable("activate - null AppAccountInfo; returning ActivateResponse.Retry", null);
        }
        return 3;
      }

      EvernoteSession service = EvernoteService.getSession(context, accountInfo);

      String response = service
          .readPurchaseCodeAction(promo.getPromoKey(), promo.prefix, model, preloadFlag, false);

      log.infoWithThrowable("activate - got response: " + response, null);

      return parseActivateResponse(response, promo);
    } catch (Exception e) {
      log.infoWithThrowable("activate - check promotion check failed:", e);
      try {
        AppConfig.reportHandledException(e);
      } catch (Exception ignore) {
      }
    }

    return 3;
  }

  /**
   * Returns null unless the boot flag is off and the build is internal or test. The code is unique
   * per level, for example "test_promotion_PLUS", because it forms part of the promo key. The
   * service-level constructor leaves the device criteria arrays unset.
   */
  public Promo createTestPromo(tiers.ServiceLevel serviceLevel) {
    Promo testPromo = null;
    // test promos are offered in internal and test builds
    if (!com.evernote.Evernote.isBootFlag() && ServiceLocator.features().isInternalOrTest()) {
      testPromo = new Promo(serviceLevel);
      // This will get used as part of the key so we need it to be unique.
      testPromo.code = new StringBuilder("test_promotion_").append(serviceLevel.name()).toString();
      testPromo.premiumMonths = 99;
      testPromo.title = "Test Options";
      testPromo.isTestPromo = true;
    }

    return testPromo;
  }

  /**
   * Keeps promos that match the device and have not been stored as unverified; a missing verified
   * flag counts as verified. The result is cached, including an empty list after a load failure,
   * until clearPromoCache is called.
   */
  public synchronized List<Promo> getVerifiedApplicablePromos() {
    if (applicablePromosCache != null) {
      return applicablePromosCache;
    }

    List<Promo> applicablePromos = Collections.emptyList();

    try {
      List<Promo> promos = loadPromos(context);

      if (promos == null) {
        return applicablePromos;
      }

      applicablePromos = new ArrayList<Promo>();

      for (Promo promo : promos) {
        if (promo.isVerified()) {
          applicablePromos.add(promo);
        }
      }

    } catch (Exception e) {
      log.errorWithThrowable("Couldn't load promos", e);
    }

    applicablePromosCache = applicablePromos;
    return applicablePromosCache;
  }

  protected String getDeviceId() {
    return deviceId;
  }

  String getModel() {
    return model;
  }

  /**
   * Keys reuse the JSON letters: b for MNC, a for MCC, i for model hash, c for TAC hash. Example:
   * "b/260; a/310; i/<hash>; c/null; device_id/V1abc; preload/false"; null fields print as "null".
   */
  public String getOemUserAgent() {
    StringBuilder builder = LayoutUtils.newBuilder("b/");
    builder.append(mnc).append("; ");
    builder.append("a/").append(mcc).append("; ");
    builder.append("i/").append(modelHash).append("; ");
    builder.append("c/").append(tacHash).append("; ");
    builder.append("device_id/").append(deviceId).append("; ");
    builder.append("preload/").append(preloadFlag);

    if (PromoUtil.DEBUG_LOGGING) {
      log.infoWithThrowable(LayoutUtils.newBuilder("getOEMUserAgent - returning: ")
          .append(builder.toString()).toString(), null);
    }
    return builder.toString();

  }

  /**
   * @return list of all Promos that match this device, regardless of promo state
   */
  public synchronized List<Promo> getMatchingPromos() {
    // Matching ignores the stored verified, used and hidden flags.
    List<Promo> matchingPromos = Collections.emptyList();
    try {
      List<Promo> promos = loadPromos(context);

      if (promos == null) {
        return matchingPromos;
      }

      matchingPromos = new ArrayList<Promo>();

      for (Promo promo : promos) {
        if (promo.isPromoApplicable()) {
          matchingPromos.add(promo);
        }
      }

    } catch (Exception e) {
      log.errorWithThrowable("error getting promos", e);
    }

    return matchingPromos;
  }

  /**
   * @return return promo intended for this device per supplied code
   */
  public synchronized Promo getPromoByCode(String purchaseCode) {
    // Linear search by code. It loads the stored state into the shared Promo object before
    // returning it, and returns null when nothing matches or loading fails.
    Promo promo = null;
    try {
      List<Promo> promos = loadPromos(context);

      if (promos == null) {
        return promo;
      }
      for (Promo p : promos) {
        if (p.code.equals(purchaseCode)) {
          p.loadState();
          return p;
        }
      }

    } catch (Exception e) {
      log.errorWithThrowable("error getting promos", e);
    }
    return promo;
  }

  public synchronized List<Promo> getUnusedVerifiedPromos(@NonNull AbstractAccount account) {
    // Starts from getUnusedPromos, whose entries already have their stored state loaded.
    List<Promo> allUnused = getUnusedPromos();
    com.evernote.client.AppAccountInfo info = account.getAccountInfo();

    if (info == null) {
      log.errorWithThrowable("Not logged in", null);
      // Without account info the list comes back unfiltered.
      return allUnused;
    }

    if (info.isPromoExcluded()) {
      return new ArrayList<Promo>();
    } else {
      for (Iterator<Promo> iterator = allUnused.iterator(); iterator.hasNext(); ) {
        Promo promo = iterator.next();
        if (info.usesPointPromos()) {
          // only promos with a point value apply
          if (!promo.hasPointValue()) {
            iterator.remove();
          }
        } else { // only promos with premium months apply
          // loadState defaults months to -1, so a promo with no stored months is dropped here.
          if (promo.getPremiumMonths() <= 0) {
            iterator.remove();
          }
        }
      }
    }
    return allUnused;
  }

  public synchronized List<Promo> getUnusedPromos() {
    // Keeps promos that have a stored verified flag, whatever its value, and are not marked used;
    // each one has its stored state loaded.
    List<Promo> unusedPromos = new ArrayList<Promo>();

    try {
      List<Promo> promos = loadPromos(context);

      if (promos == null) {
        return unusedPromos;
      }

      for (Promo promo : promos) {
        if (promo.isUnused()) {
          promo.loadState();
          unusedPromos.add(promo);
        }
      }
    } catch (Exception e) {
      log.errorWithThrowable("error getting promos", e);
    }

    return unusedPromos;
  }

  public boolean hasApplicablePromo() {
    try {
      if (PromoUtil.DEBUG_LOGGING) {
        log.infoWithThrowable("hasApplicablePromo - getApplicablePromos().size() = " +
            getVerifiedApplicablePromos().size(), null);
      }
      // The first call triggers the full promo load and fills applicablePromosCache.
      return getVerifiedApplicablePromos().size() > 0;
    } catch (Exception e) {
      log.errorWithThrowable("Couldn't check for applicable promos", e);
    }

    return false;
  }

  public boolean hasUnusedVerifiedApplicablePromo(AbstractAccount account) {
    boolean ret = false;

    try {
      // Any exception leaves the result false.
      ret = getUnusedVerifiedPromos(account).size() > 0;
      if (PromoUtil.DEBUG_LOGGING) {
        log.debugWithThrowable("hasUnusedVerifiedApplicablePromo - returning " + ret, null);
      }
    } catch (Exception e) {
      log.errorWithThrowable("Couldn't check for unused verified applicable promos", e);
    }
    return ret;
  }

  /**
   * Copies the verified and used flags, which are kept in the package prefs under keys built from
   * the SIM operator, into the promo prefs under keys built from the deviceId field, then removes
   * the old entries. A missing value copies as false. The constructor calls it only on the IMEI
   * route.
   */
  public void migrateOldPromo(String telephonyMnc, SharedPreferences packagePrefs) {
    if (PromoUtil.DEBUG_LOGGING) {
      LayoutUtils.logExceptionPair("migrateOldPromo(): checking for old to migrate simOperator=",
          telephonyMnc, log, null);
    }

    // this is the check for verified.

    if (packagePrefs.contains(PromoManager.promoVerifiedKey(telephonyMnc))) {
      if (PromoUtil.DEBUG_LOGGING) {
        LayoutUtils.logExceptionPair("migrateOldPromo(): moving verified simOperator=", telephonyMnc,
            log, null);
      }
      String currentVerifiedKey = PromoManager.promoVerifiedKey(deviceId);
      String oldVerifiedKey = PromoManager.promoVerifiedKey(telephonyMnc);

      boolean verififedValue = packagePrefs.getBoolean(oldVerifiedKey, false);

      PromoUtil.getPromoPrefs(com.evernote.Evernote.getAppContext()).edit()
          .putBoolean(currentVerifiedKey, verififedValue)
          .apply();

      PreferenceHelper.getPackagePreferences(com.evernote.Evernote.getAppContext()).edit().remove
          (oldVerifiedKey).apply();
    }

    // this is the check for used
    if (packagePrefs.contains(PromoManager.promoUsedKey(telephonyMnc))) {
      if (PromoUtil.DEBUG_LOGGING) {
        LayoutUtils.logExceptionPair("migrateOldPromo(): moving used simOperator=", telephonyMnc,
            log, null);
      }
      String currentUsedKey = PromoManager.promoUsedKey(deviceId);
      String oldUsedKey = PromoManager.promoUsedKey(telephonyMnc);
      boolean usedValue = packagePrefs.getBoolean(oldUsedKey, false);
      PromoUtil.getPromoPrefs(context).edit().putBoolean(currentUsedKey, usedValue).apply();
      PreferenceHelper.getPackagePreferences(context).edit().remove(oldUsedKey).apply();
    }

  }

  public synchronized void clearPromoCache() {
    // Only the applicable list is recomputed on the next call; the parsed promosCache stays, so
    // newly cached JSON is not reread by this instance.
    applicablePromosCache = null;
  }

  /**
   * Same result contract as activate, with check mode true and no log before the early returns.
   */
  public int checkPromotion(Promo promo) {
    int checkResponse;

    if (!hasApplicablePromo()) {
      return 2;
    }

    try {
      AppAccountInfo accountInfo =
          ServiceLocator.accountManager().getAccount().getAccountInfo();

      if (accountInfo == null) {
        return 3;
      }

      EvernoteSession service = EvernoteService.getSession(context, accountInfo);

      String response = service.readPurchaseCodeAction(promo.getPromoKey(),
          promo.prefix, model, preloadFlag, true);

      log.infoWithThrowable("Got response:" + response, null);

      checkResponse = parseActivateResponse(response, promo);
    } catch (Exception e) {
      try {
        AppConfig.reportHandledException(e);
      } catch (Exception ignore) {

      }
      log.infoWithThrowable("Check promotion check failed.", e);
      checkResponse = 3;
    }

    return checkResponse;
  }

  /**
   * Identity is the promo key (code plus device id), used by both equals and hashCode.
   */
  public class Promo {

    public String extra;
    public String title;
    public boolean isTestPromo;
    String code;
    String prefix;
    protected int premiumMonths;
    protected int pointValue;
    protected boolean isEmail;
    protected tiers.ServiceLevel serviceLevel;
    private String[] mncs;
    private String[] mccs;
    private String[] tacs;
    private String[] models;
    private boolean flagged;
    private boolean checkPreloadFlag;

    protected Promo(String prefix, String[] mnc, String[] mcc,
                    String[] tac, String[] model,
                    String extra, String code, String title, int months,
                    boolean flagged, boolean checkPreloadFlag) {
      this.prefix = prefix;
      this.mncs = mnc;
      this.mccs = mcc;
      this.tacs = tac;
      this.models = model;
      this.extra = extra;
      this.code = code;
      this.title = title;
      this.premiumMonths = months;
      this.flagged = flagged;
      this.checkPreloadFlag = checkPreloadFlag;
      // -1 means no point value, since hasPointValue requires a value above 0.
      this.pointValue = -1;
    }

    public Promo(tiers.ServiceLevel serviceLevel) {
      this.serviceLevel = serviceLevel;
    }

    public int getPremiumMonths() {
      return premiumMonths;
    }

    public int getPointValue() {
      return pointValue;
    }

    @NonNull
    public String getPromoKey() {
      // For code "SUMMER" and device id "V1abc" the key is "SUMMERV1abc"; a null part prints as
      // "null".
      return code + getDeviceId();
    }

    public boolean hasPointValue() {
      return pointValue > 0;
    }

    public void hidePromo() {
      // Stores a hidden flag under the promo key; the matching and listing methods shown here do
      // not read it.
      prefs.edit().putBoolean("PROMO_HIDDEN_" + getPromoKey(), true).apply();
    }

    @Override
    public boolean equals(Object o) {
      if (o instanceof Promo) {
        return ((Promo) o).getPromoKey().equals(getPromoKey());
      }
      return false;
    }

    boolean isVerified() {
      if (!isPromoApplicable()) {
        return false;
      }
      // The default is true, so a matching promo with no saved verification counts as verified;
      // only a stored false, as written by saveState(false), excludes it.
      boolean rc = prefs.getBoolean(promoVerifiedKey(getPromoKey()),
          true);
      if (PromoUtil.DEBUG_LOGGING && !rc) {
        log.infoWithThrowable(new StringBuilder("Promo: ")
            .append(code)
            .append(" not applicable").toString(), null);
      }

      return rc;
    }

    public boolean isEmail() {
      return isEmail;
    }

    public boolean isPlusPlan() {
      return serviceLevel == tiers.ServiceLevel.PLUS;
    }

    @Override
    public int hashCode() {
      return getPromoKey().hashCode();
    }

    /**
     * Each criterion that is set must hold: MCC in its list, MNC in its list, TAC or model hash in
     * its list when either list is set, and a true preload flag when required. A promo with every
     * list empty and no preload requirement matches every device. Example: mccs ["310"], tacs
     * [h1], models [h2] matches a device with MCC 310 and model hash h2, with no TAC at all.
     */
    boolean isPromoApplicable() {

      boolean mncSet = mncs.length > 0;
      boolean mccSet = mccs.length > 0;
      boolean tacSet = tacs.length > 0;
      boolean modelSet = models.length > 0;
      boolean enforcePreloadFlag = this.checkPreloadFlag;

      boolean containsMNC = mncSet &&
          Arrays.asList(mncs).contains(mnc);
      boolean containsMCC = mccSet &&
          Arrays.asList(mccs).contains(mcc);
      boolean containsTAC = tacSet &&
          Arrays.asList(tacs).contains(tacHash);
      boolean containsModel = modelSet &&
          Arrays.asList(models).contains(modelHash);
      boolean containsPreloadFlag = (enforcePreloadFlag && preloadFlag != null && preloadFlag);

      if (PromoUtil.DEBUG_LOGGING) {
        StringBuilder sb = LayoutUtils.newBuilder("isPromoApplicable -");
        sb.append(" prefix=");
        sb.append(this.code);
        sb.append(" containsMCC=");
        sb.append((containsMCC ? "YES" : "NO"));
        sb.append(" containsMNC=");
        sb.append((containsMNC ? "YES" : "NO"));
        sb.append(" containsTAC=");
        sb.append((containsTAC ? "YES" : "NO"));
        sb.append(" containsModel=");
        sb.append((containsModel ? "YES" : "NO"));
        sb.append(" containsPreloadFlag=");
        sb.append((containsPreloadFlag ? "YES" : "NO"));
        sb.append(" isSetMCC=");
        sb.append((mccSet ? "YES" : "NO"));
        sb.append(" isSetMNC=");
        sb.append((mncSet ? "YES" : "NO"));
        sb.append(" isSetTAC=");
        sb.append((tacSet ? "YES" : "NO"));
        sb.append(" isSetModel=");
        sb.append((modelSet ? "YES" : "NO"));
        sb.append(" isSetCheckPreloadFlag=");
        sb.append((enforcePreloadFlag ? "YES" : "NO"));

        log.infoWithThrowable(sb.toString(), null);
      }

      // match the device
      boolean rc;

      // TAC and model count as one alternative: matching either list is enough when at least one
      // is set.
      if (
          (!containsMCC && mccSet) ||
              (!containsMNC && mncSet) ||
              ((tacSet || modelSet) && !(containsTAC || containsModel)) ||
              (!containsPreloadFlag && enforcePreloadFlag)
          ) {
        rc = false;
      } else {
        rc = true;
      }
      if (PromoUtil.DEBUG_LOGGING) {
        if (rc) {
          log.infoWithThrowable("isPromoApplicable - **************** MATCH ****************", null);
        }
      }
      return rc;
    }

    boolean isUnused() {
      // A stored verified flag of false still counts as present here; only a used flag of true
      // excludes the promo.
      return prefs.contains(
          promoVerifiedKey(getPromoKey())) &&
          !prefs.getBoolean(promoUsedKey(getPromoKey()), false);
    }

    boolean isFlagged() {
      return flagged;
    }

    /**
     * Months and points default to -1. The service level comes from its stored name; failing that,
     * it becomes PREMIUM when there are no points and the months are positive; otherwise it keeps
     * its current value.
     */
    protected Promo loadState() {
      String promoKey = getPromoKey();
      pointValue = prefs.getInt("PROMO_POINTS_" + promoKey, -1);
      premiumMonths = prefs.getInt("PROMO_MONTHS_" + promoKey, -1);
      String serviceLevelName = prefs.getString("PROMO_SERVICE_LEVEL_" + promoKey, null);
      if (!TextUtils.isEmpty(serviceLevelName)) {
        serviceLevel = tiers.ServiceLevel.valueOf(serviceLevelName);
      } else if (pointValue < 0 && premiumMonths > 0) {
        serviceLevel = tiers.ServiceLevel.PREMIUM;
      }
      isEmail = prefs.getBoolean("PROMO_IS_EMAIL_" + promoKey, false);
      return this;
    }

    public void markUsed() {
      prefs.edit().putBoolean(promoUsedKey(getPromoKey()), true).apply();
    }

    /**
     * Details are written only when verified is true; the verified flag itself is written either
     * way, replacing any earlier value.
     */
    void saveState(boolean verified) {
      String promoKey = getPromoKey();
      SharedPreferences.Editor editor = prefs.edit();
      if (verified) {
        editor.putInt("PROMO_MONTHS_" + promoKey, premiumMonths)
            .putInt("PROMO_POINTS_" + promoKey, pointValue);
        if (serviceLevel != null) {
          editor.putString("PROMO_SERVICE_LEVEL_" + promoKey, serviceLevel.name());
        }
        editor.putBoolean("PROMO_IS_EMAIL_" + promoKey, isEmail);
      }
      editor.putBoolean(promoVerifiedKey(promoKey), verified)
          .apply();
    }

    @Override
    public String toString() {
      return prefix + ", " + code + ", " + title + ", " + premiumMonths + ", " + pointValue;
    }
  }
}

/*
 * Finds, downloads and activates promotional offers for accounts that are not premium. checkPromos
 * runs at most once a day while the network is reachable. It records the check time and calls
 * downloadNewPromos, which has its own daily gate: it fetches a JSON status list, checks its shape
 * with verifyStatusJson, caches it and resets PromoManager. checkPromos then runs
 * applyPromoEligibility on every applicable promo that has no stored result yet.
 * applyPromoEligibility saves the outcome and sends a local enable or disable broadcast, or clears
 * the check time so the next call tries again. The companion tracks activated promos in memory,
 * launches the promo screen on the UI thread, and moves old preference keys into two dedicated
 * files before either file is read.
 */
package com.evernote.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import cleanup.ResponseCloser
import com.evernote.Evernote
import com.evernote.PreferenceHelper
import com.evernote.android.plurals.PluralsFormatterType
import com.evernote.client.AbstractAccount
import com.evernote.client.AppAccountInfo
import com.evernote.client.tracker.Tracker
import com.evernote.engine.oem.OEMEngine
import com.evernote.messages.MessageManager
import com.evernote.ui.helper.ScreenUtils
import com.evernote.ui.landing.PromoEducationActivity
import com.evernote.util.PromoManager.Promo
import component.ComponentRegistry
import text2.ConstantUtils as LogHelper
import http.HttpRequests
import logging.TaggedLogger
import okhttp3.ResponseBody
import org.json.JSONArray
import app.worker.BuildInfo
import java.util.HashSet

open class PromoUtil {
    /**
     * Fetched on demand from PromoManager.getInstance, and set back to null after a new promo list
     * is cached so the next use fetches it again.
     */
    @JvmField
    protected var promoManager: PromoManager? = null

    /**
     * Volatile, so a write made on one thread is seen by reads on any other thread.
     */
    @Volatile
    @JvmField
    protected var promoActivity: PromoEducationActivity? = null

    var promoId: String? = null

    var promoTag: String? = null

    /**
     * A test promo returns before anything is stored or shown. A null promo still goes on and is
     * handed to the activation task.
     */
    fun showPromoDialog(activity: PromoEducationActivity, promo: Promo?, dialogId: Int) {
        val plurals = ComponentRegistry.getComponent(activity, PluralsFormatterType::class.java).pluralFormatter()

        promo?.apply {
            if (isTestPromo) {
                return
            }
        }

        promoActivity = activity

        // Kept after the first fetch, so later calls reuse the same manager until
        // downloadNewPromos clears it.
        if (promoManager == null) {
            promoManager = PromoManager.getInstance(promoActivity!!.applicationContext)
        }

        promoActivity?.apply {
            // The dialog is shown only while the activity is not finishing and its state is not
            // yet saved; the activation thread starts either way.
            if (!isFinishing && !isStateSaved) {
                showDialog(828)
            }
        }
        // Activation runs on its own plain thread and receives this object, the promo, dialogId
        // and the plurals formatter.
        val downloadThread = Thread(PromoActivationTask(this, promo, dialogId, plurals))
        downloadThread.start()
    }

    fun setPromoActivity(promoActivity: PromoEducationActivity) {
        this.promoActivity = promoActivity
    }

    /**
     * Returns at once when the account info is null or the account is premium.
     */
    fun checkPromos(context: Context, accountInfoHelper: AppAccountInfo?, ignoreServerInterval: Boolean) {
        if (accountInfoHelper == null) {
            return
        }
        val premiumInfo = accountInfoHelper.isPremium
        if (premiumInfo) {
            return
        }

        // getPromoPrefs below calls migratePrefs again; after the first call has moved everything,
        // the second one finds neither trigger key and returns early.
        migratePrefs(context)
        val pmanPrefs = getPromoPrefs(context)

        val now = System.currentTimeMillis()
        val lastChecked = pmanPrefs.getLong("PROMO_CODE_LAST_SERVER_CHECKED", 0)
        // With nothing stored, lastChecked is 0, so the first call always passes. Example: last
        // check at T and now at T+23h gives T+24h > now, so nothing happens; at T+25h the check
        // runs.
        if (TimeUtils.daysToMillis(1) + lastChecked <= now && !ScreenUtils.isNetworkUnreachable(context)) {
            // The time is stored before downloading, so a failed download still waits a day unless
            // a retry result (3) later removes this key.
            pmanPrefs.edit().putLong("PROMO_CODE_LAST_SERVER_CHECKED", now).apply()

            // This call runs on the caller's thread and has its own daily gate on a different key,
            // so it may return without fetching anything.
            downloadNewPromos(
                accountInfoHelper.account,
                context, false
            )

            if (promoManager == null) {
                promoManager = PromoManager.getInstance(context)
            }

            // downloadNewPromos nulls promoManager after caching a new list, which is why the
            // check just above fetches the manager again before this read.
            val promos = promoManager!!.verifiedApplicablePromos

            for (item: Promo in promos) {
                // A stored verified key for the promo means an earlier run already recorded a
                // result for it.
                if (promoManager!!.prefs.contains(PromoManager.promoVerifiedKey(item.promoKey))) {
                    // This one has already been checked
                    if (DEBUG_LOGGING) {
                        LOG.debugWithThrowable("Promo already checked", null)
                    }
                    continue
                }

                // With ignoreServerInterval set, the checks run one after another on the calling
                // thread. Otherwise each promo gets its own thread, and all of them share
                // pmanPrefs and promoManager.
                if (ignoreServerInterval) {
                    applyPromoEligibility(context, pmanPrefs, item)
                } else {
                    Thread { applyPromoEligibility(context, pmanPrefs, item) }.start()
                }
            }
        }
    }

    /**
     * Any result code not listed in the when below falls through without tracking, saving or
     * broadcasting.
     */
    protected fun applyPromoEligibility(context: Context, preferences: SharedPreferences, item: Promo) {
        val localBroadcastInstance = LocalBroadcastManager.getInstance(context)

        val verified: Int
        if (!TextUtils.isEmpty(item.extra)) {
            // a promo with extra data counts as eligible without asking the server
            verified = 6
        } else {
            verified = promoManager!!.checkPromotion(item)
        }
        if (DEBUG_LOGGING) {
            androidx.appcompat.view.menu.a_2.logDebug(
                StringBuilder("checkApplicablePromos()::prefix+id=").append(item.promoKey).append(" + Model="),
                promoManager!!.model, LOG, null
            )
        }

        // result codes: 6 eligible; 2, 4 and 5 invalid; 3 retry later
        when (verified) {
            6 -> {
                Tracker.trackEvent("internal_android_promotion", "checkApplicablePromos", "Eligible", 1)
                item.saveState(true)
                // On success the package-level feature_discovery_viewed flag is reset to false.
                // The promo cache is then cleared, listeners are told through a local broadcast,
                // and messages are refreshed.
                PreferenceHelper.getPackagePreferences(context).edit()
                    .putBoolean("feature_discovery_viewed", false).apply()
                promoManager!!.clearPromoCache()
                localBroadcastInstance.sendBroadcast(Intent("com.obnevio.action.ACTION_PROMO_ENABLED"))
                MessageManager.getInstance().refresh()
            }
            5, 4, 2 -> {
                Tracker.trackEvent("internal_android_promotion", "checkApplicablePromos", "Invalid", 1)
                item.saveState(false)
                localBroadcastInstance.sendBroadcast(Intent("com.obnevio.action.ACTION_PROMO_DISABLED"))
            }
            3 -> {
                Tracker.trackEvent("internal_android_promotion", "checkApplicablePromos", "Retry", 1)
                // Removing the key makes lastChecked read as 0, so the next checkPromos passes the
                // one-day test at once.
                preferences.edit().remove("PROMO_CODE_LAST_SERVER_CHECKED").apply()
            }
        }
    }

    fun downloadNewPromos(
        account: AbstractAccount,
        context: Context,
        forceDownload: Boolean
    ) {
        val pmanPrefs = getPromoPrefs(context)

        val now = System.currentTimeMillis()
        val last = pmanPrefs.getLong("PROMOS_LAST_DOWNLOADED", 0)
        // Skips when the call is not forced and the last download was less than a day ago, or
        // whenever the network is unreachable. Being offline blocks even a forced download.
        if (!forceDownload && last + TimeUtils.daysToMillis(1) > now
            || ScreenUtils.isNetworkUnreachable(context)
        ) {
            if (DEBUG_LOGGING) {
                androidx.appcompat.view.menu.a_2.logDebug(
                    StringBuilder("downloadNewPromos(): "),
                    if (last + TimeUtils.daysToMillis(1) > now) "too soon" else "no network",
                    LOG,
                    null
                )
            }
            return
        }

        // Stored before the request, so a failed fetch still blocks unforced retries for a day.
        pmanPrefs.edit().putLong("PROMOS_LAST_DOWNLOADED", now).apply()

        var body: ResponseBody? = null
        try {
            val url = buildStatusUrl(account)
            if (DEBUG_LOGGING) {
                LOG.infoWithThrowable("downloadNewPromos(): trying to download with URL: $url", null)
            }
            val client = ServiceLocator.httpClient()
            val request = HttpRequests.newRequestBuilder(url).build()
            // execute blocks until the response arrives. Android forbids network calls on the main
            // thread, so callers must be on a background thread.
            val response = client.newCall(request).execute()

            body = response.body()
            val jsonDownload: String
            // A non-2xx response and a null body both become exceptions, which the catch below
            // logs while leaving the cached list untouched.
            if (response.isSuccessful) {
                if (body == null) {
                    throw Exception("Failed to retrieve status JSON url, response body was null")
                }
                jsonDownload = body.string()
            } else {
                throw Exception("Failed to retrieve status JSON url, HTTP Response code: " + response.code())
            }
            if (DEBUG_LOGGING) {
                LOG.infoWithThrowable("downloadNewPromos(), downloaded promos$jsonDownload", null)
            }
            // Only a list that passes the shape check replaces CACHED_PROMOS. Resetting
            // PromoManager and nulling the field make the next use ask getInstance again.
            if (verifyStatusJson(jsonDownload)) {
                if (DEBUG_LOGGING) {
                    LOG.infoWithThrowable("downloadNewPromos(), verified downloaded promos", null)
                }
                getCachePrefs(context).edit().putString("CACHED_PROMOS", jsonDownload)
                    .apply()
                PromoManager.reset()
                promoManager = null
            }
        } catch (e: Exception) {
            LOG.errorWithThrowable("Couldn't Download new JSON Status", null)
            if (DEBUG_LOGGING) {
                LOG.errorWithThrowable(" ", e)
            }
        } finally {
            // Runs on every path, including when the request threw before any body was read.
            ResponseCloser.close(body)
        }
    }

    /**
     * Returns true only when the text parses as a JSON array and every element has arrays a, b and
     * c, fields d, e and f, an int g and, if present, a boolean h. An empty array passes; extra
     * fields are ignored.
     */
    fun verifyStatusJson(jsonStr: String): Boolean {
        try {
            // each read throws if the field is missing or has the wrong type
            val statusArray = JSONArray(jsonStr)
            for (i in 0 until statusArray.length()) {
                val promoObject = statusArray.getJSONObject(i)

                val aValues = promoObject.getJSONArray("a")
                for (j in 0 until aValues.length()) {
                    // The value is read and thrown away; only whether the read throws matters.
                    aValues.getString(j)
                }

                val bValues = promoObject.getJSONArray("b")
                for (j in 0 until bValues.length()) {
                    bValues.getString(j)
                }

                val cValues = promoObject.getJSONArray("c")
                for (j in 0 until cValues.length()) {
                    cValues.getString(j)
                }

                promoObject.getString("d")
                promoObject.getString("e")
                promoObject.getString("f")
                promoObject.getInt("g")

                // h is optional, but when present it must read as a boolean.
                if (promoObject.has("h")) {
                    promoObject.getBoolean("h")
                }
            }
            return true
        } catch (e: Exception) {
            if (DEBUG_LOGGING) {
                LOG.errorWithThrowable("promo verification failed", e)
            }
            LOG.errorWithThrowable("verifyStatusJSON failed", null)
            return false
        }
    }

    /** Maps an activation result's ordinal (ActionCodes.ordinal) to the case PromoActivationTask shows. */
    object ResultCases {
        // codes 1..6: 1 (100/104) has no case of its own, 2 ineligible, 3 retry, 6 success; -102 (4) read as error, -103 (5) as in use
        @JvmField
        val BY_ORDINAL = intArrayOf(0, 2, 5, 4, 3, 6)
    }

    companion object {
        @JvmField
        protected val LOG = TaggedLogger.forClass(PromoUtil::class.java)

        /**
         * Staging accounts get the staging status file; every other account gets the production
         * file.
         */
        fun buildStatusUrl(account: AbstractAccount): String {
            val stage = ServiceLocator.features().isStagingAccount(account)
            return if (stage) {
                "https://update.notes.example/public/android/status_stage.json"
            } else "https://update.notes.example/public/android/status.json"
        }

        /**
         * Computed once, when the companion is initialized, from the feature flags and whether
         * build info has a non-empty testBuild entry. It gates every extra log line in this class.
         */
        @JvmField
        val DEBUG_LOGGING = (ServiceLocator.features().isInternalOrTest
                || !TextUtils.isEmpty(BuildInfo.getInstance(Evernote.getAppContext())["testBuild"]))

        /**
         * migratePrefs moves every old pref whose key starts with one of these prefixes. POINTS
         * and MONTHS values move as ints; all the others move as booleans.
         */
        val PROMO_KEY_PREFIXES = arrayOf(
            "PROMO_USED_",
            "PROMO_VERIFIED_",
            "PROMO_HIDDEN_",
            "PROMO_POINTS_",
            "PROMO_MONTHS_",
            "PROMO_SERVICE_LEVEL_",
            "PROMO_IS_EMAIL_"
        )

        var promoEnabled = false

        /**
         * Held only in memory, so it empties when the process ends. Membership depends on Promo's
         * equals and hashCode.
         */
        private val activatedPromos = HashSet<Promo?>()

        @JvmStatic
        fun trackPromoUpgrade(promo: Promo?, promoTag: String?, fromPromo: Boolean) {
            if (promo == null)
                return
            // Plus-plan promos report under the plus label; all other promos report under the
            // premium label.
            val tag = if (promo.isPlusPlan) "rglr_promotion_carousel_plus" else "rglr_promotion_carousel_premium"
            // Both branches send the same category, action and label; the other branch adds an
            // explicit null fourth argument.
            if (fromPromo)
                Tracker.trackEvent(
                    "upgrade_basic",
                    promoTag,
                    tag
                )
            else
                Tracker.trackEvent("upgrade_basic", promoTag, tag, null)
        }

        fun isPromoActivated(promo: Promo?): Boolean {
            // A null promo is never in the set, so this returns false without looking it up.
            if (promo == null) {
                if (DEBUG_LOGGING) {
                    LOG.warnWithThrowable("hasPromoBeenActivated - trying to check for null in activated set; returning false", null)
                }
                return false
            }
            val alreadyActivated = activatedPromos.contains(promo)
            if (DEBUG_LOGGING) {
                LogHelper.logBooleanDetail("hasPromoBeenActivated - alreadyActivated = ", alreadyActivated, LOG, null)
            }
            return alreadyActivated
        }

        fun markPromoActivated(promo: Promo?) {
            // A null promo is ignored and never added to the set.
            if (promo == null) {
                if (DEBUG_LOGGING) {
                    LOG.warnWithThrowable("promoActivated - trying to add a null Promo to activated set; aborting", null)
                }
                return
            }
            if (DEBUG_LOGGING) {
                LOG.debugWithThrowable("promoActivated - adding promo to activated set: $promo", null)
            }
            activatedPromos.add(promo)
        }

        fun launchPromoIntent(context: Context, promo: Promo?) {
            if (DEBUG_LOGGING) {
                LOG.debugWithThrowable("launchPromoIntent - called", null)
            }
            // When native promos are blocked, nothing is built or posted.
            if (OEMEngine.getInstance().isNativePromoBlocked) {
                if (DEBUG_LOGGING) {
                    LOG.warnWithThrowable("launchPromoIntent - blockNativePromoActivation returned true; aborting", null)
                }
                return
            }

            val intentRunnable = Runnable {
                val promoIntent = Intent()
                promoIntent.setClass(context, PromoEducationActivity::class.java)
                if (context !is Activity) {
                    // starting an activity from outside an Activity needs a new task
                    promoIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                try {
                    // A null promo builds the intent but never starts it. Any exception from
                    // startActivity is swallowed, so a failed launch does nothing.
                    if (promo != null) {
                        promoIntent.putExtra("promo_prefix", promo.code)
                        context.startActivity(promoIntent)
                    }
                } catch (ignored: Exception) {
                }
            }

            // runOnUiThread runs the task at once when the caller is already on the UI thread and
            // posts it otherwise. The branch below does the same for non-Activity contexts.
            if (context is Activity) {
                context.runOnUiThread(intentRunnable)
            } else {
                // make sure the activity is started on the UI thread
                if (Looper.getMainLooper() == Looper.myLooper()) {
                    intentRunnable.run()
                } else {
                    Handler(Looper.getMainLooper()).post(intentRunnable)
                }
            }
        }

        /**
         * Moves promo state and the last-check time into PromoUtil.pref, moves the cached JSON
         * into PromoUtilCache.pref, then deletes the old keys from package prefs.
         */
        private fun migratePrefs(context: Context) {
            val oldPrefs = PreferenceHelper.getPackagePreferences(context.applicationContext)
            val newPrefs = context.getSharedPreferences("PromoUtil.pref", Context.MODE_PRIVATE)
            // Only these two keys start a migration. Old prefixed keys alone, without either key,
            // are left where they are.
            if (!oldPrefs.contains("PROMO_CODE_LAST_SERVER_CHECKED") && !newPrefs.contains("CACHED_PROMOS")) {
                return
            }
            val cachePrefs = context.getSharedPreferences("PromoUtilCache.pref", Context.MODE_PRIVATE)
            val newPrefsEditor = newPrefs.edit()

            if (oldPrefs.contains("PROMO_CODE_LAST_SERVER_CHECKED")) {
                newPrefsEditor.putLong(
                    "PROMO_CODE_LAST_SERVER_CHECKED",
                    oldPrefs.getLong("PROMO_CODE_LAST_SERVER_CHECKED", 0)
                )
            }

            // Cached JSON from either the old prefs or the main new file goes to the cache file.
            // When both hold a copy, the old one wins and the new copy is simply removed.
            if (oldPrefs.contains("CACHED_PROMOS")) {
                cachePrefs.edit().putString("CACHED_PROMOS", oldPrefs.getString("CACHED_PROMOS", null)).apply()
                newPrefsEditor.remove("CACHED_PROMOS")
            } else if (newPrefs.contains("CACHED_PROMOS")) {
                cachePrefs.edit().putString("CACHED_PROMOS", newPrefs.getString("CACHED_PROMOS", null)).apply()
                newPrefsEditor.remove("CACHED_PROMOS")
            }

            val oldAll = oldPrefs.all
            val toDelete = ArrayList<String?>()

            // look for pref keys that start with one of the PROMO_KEY_PREFIXES
            for (key: String in oldAll.keys) {
                for (keyPrefix: String in PROMO_KEY_PREFIXES) {
                    if (key.startsWith(keyPrefix)) {
                        when (keyPrefix) {
                            "PROMO_POINTS_", "PROMO_MONTHS_" -> {
                                newPrefsEditor.putInt(key, oldPrefs.getInt(key, 0))
                            }
                            else -> {
                                newPrefsEditor.putBoolean(key, oldPrefs.getBoolean(key, false))
                            }
                        }
                        toDelete.add(key)
                    }
                }
            }

            // The new values are written before the old keys are removed below.
            newPrefsEditor.apply()

            // now delete the old values from the oldPrefs
            val oldPrefsEditor = oldPrefs.edit()
            for (key: String? in toDelete) {
                oldPrefsEditor.remove(key)
            }
            // The two fixed keys are removed whether or not they were present.
            oldPrefsEditor.remove("PROMO_CODE_LAST_SERVER_CHECKED").remove("CACHED_PROMOS").apply()
        }

        @JvmStatic
        fun getPromoPrefs(context: Context): SharedPreferences {
            migratePrefs(context)
            return context.getSharedPreferences("PromoUtil.pref", Context.MODE_PRIVATE)
        }

        @JvmStatic
        fun getCachePrefs(context: Context): SharedPreferences {
            migratePrefs(context)
            return context.getSharedPreferences("PromoUtilCache.pref", Context.MODE_PRIVATE)
        }
    }
}

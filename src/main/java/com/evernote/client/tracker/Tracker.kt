package com.evernote.client.tracker

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import com.evernote.client.AppAccountInfo
import java.util.Locale

/**
 * The app's analytics entry point. An event is a category, an action, a label, an optional value
 * and optional extras (a map, whose entries are sent as strings). Events are written to the log
 * while tracking consent is given; a session lasts while events keep coming within 30 minutes.
 */
object Tracker {

    private const val TAG = "Tracker"
    private const val SESSION_TIMEOUT = 30 * 60 * 1000L
    private const val DEFAULT_UPGRADE_CATEGORY = "upgrade_basic"

    @Volatile
    private var consent = true

    @Volatile
    private var lastEventTime = 0L

    @JvmStatic
    fun setConsentVer(granted: Boolean) {
        consent = granted
    }

    /**
     * The fourth argument is the event value when it is a number and the extras when it is a map;
     * any other non-null value is sent as the extra "value".
     */
    @JvmStatic
    @JvmOverloads
    fun trackEvent(category: String?, action: String?, label: String?, value: Any? = null, extras: Any? = null) {
        val params = LinkedHashMap<String, String>()
        var number: Long? = null
        when (value) {
            null -> Unit
            is Number -> number = value.toLong()
            is Map<*, *> -> putAll(params, value)
            else -> params["value"] = value.toString()
        }
        when (extras) {
            null -> Unit
            is Map<*, *> -> putAll(params, extras)
            else -> params["extra"] = extras.toString()
        }
        send(category, action, label, number, params)
    }

    @JvmStatic
    fun trackEvent(category: String?, action: String?, label: String?, value: Long, unused: Any?, extras: Map<String, *>?) {
        trackEvent(category, action, label, value, extras)
    }

    @JvmStatic
    @JvmOverloads
    fun trackEventWithValue(category: String?, action: String?, label: String?, value: Any?, unused: Any? = null, extras: Any? = null) =
            trackEvent(category, action, label, value, extras)

    /** Reports the library filter in use (tab, view and sort, e.g. "pic_thumb_AddDate"). */
    @JvmStatic
    fun trackFilterKey(filterKey: String) = trackEvent("Library", "filter", filterKey)

    /** The count of search results, labelled with the sort order, under the search's filter. */
    @JvmStatic
    fun trackSearchResults(filterBy: Int, sortOrder: com.evernote.ui.helper.NoteListAdapter.SortOrder, count: Int) =
        trackEvent("search", "search_results_$filterBy", sortOrder.analyaticsLabel, count.toLong())

    @JvmStatic
    fun trackFlagEvent(flag: String?) = trackEvent("internal_android", "flag", flag)

    @JvmStatic
    fun trackPageView(page: String?) = trackEvent("page_view", page, null)

    /** A link the app was opened with. */
    @JvmStatic
    fun trackUri(uri: String?) = trackEvent("internal_android", "open_uri", uri)

    @JvmStatic
    fun trackInstallReferrer(context: Context, isNewInstall: Boolean, referrer: String?) =
            trackEvent("install", if (isNewInstall) "install_referrer" else "referrer", referrer)

    @JvmStatic
    fun trackTransaction(transactionId: String?, affiliation: String?, revenue: Any?, tax: Double, shipping: Double, currency: String?) =
            trackEvent("ecommerce", "transaction", transactionId,
                    mapOf("affiliation" to affiliation, "revenue" to revenue, "tax" to tax, "shipping" to shipping, "currency" to currency))

    @JvmStatic
    fun trackItem(transactionId: String?, name: String?, sku: String?, category: String?, price: Any?, quantity: Int, currency: String?) =
            trackEvent("ecommerce", "item", transactionId,
                    mapOf("name" to name, "sku" to sku, "category" to category, "price" to price, "quantity" to quantity, "currency" to currency))

    /**
     * Sends the event only the first time for these preferences; later calls are dropped.
     */
    @JvmStatic
    fun sendUniqueEvent(prefs: SharedPreferences, category: String?, action: String?, label: String?) {
        val key = "unique_event_${category}_${action}_${label}"
        if (prefs.getBoolean(key, false)) {
            return
        }
        prefs.edit().putBoolean(key, true).apply()
        trackEvent(category, action, label)
    }

    /**
     * Ends the current session; the next event starts a new one.
     */
    @JvmStatic
    fun reset(unused: Any?) {
        lastEventTime = 0L
    }

    @JvmStatic
    fun isSessionActive(): Boolean =
            lastEventTime != 0L && System.currentTimeMillis() - lastEventTime < SESSION_TIMEOUT

    /**
     * @return the upgrade category of the account's service level, such as "upgrade_basic"
     */
    @JvmStatic
    fun getUpgradeCategory(info: AppAccountInfo?): String {
        val level = info?.serviceLevelName
        return if (level.isNullOrEmpty()) DEFAULT_UPGRADE_CATEGORY else "upgrade_" + level.lowercase(Locale.US)
    }

    /**
     * @return the account's service level as the events name it, such as "basic"; empty when unknown
     */
    @JvmStatic
    fun getUserLevel(info: AppAccountInfo?): String = info?.serviceLevelName?.lowercase(Locale.US) ?: ""

    @JvmStatic
    fun getDefaultUpgradeCategory(): String = DEFAULT_UPGRADE_CATEGORY

    @JvmStatic
    fun getUpsellCategory(): String = getUpgradeCategory(currentInfo())

    @JvmStatic
    fun categoryFor(info: AppAccountInfo?): String = getUpgradeCategory(info ?: currentInfo())

    private fun currentInfo(): AppAccountInfo? {
        val manager = com.evernote.util.ServiceLocator.accountManager()
        return if (manager.isLoggedIn) manager.account.info() else null
    }

    private fun putAll(target: MutableMap<String, String>, source: Map<*, *>) {
        for ((key, value) in source) {
            if (key != null && value != null) {
                target[key.toString()] = value.toString()
            }
        }
    }

    private fun send(category: String?, action: String?, label: String?, value: Long?, extras: Map<String, String>) {
        if (!consent) {
            return
        }
        lastEventTime = System.currentTimeMillis()
        Log.d(TAG, "event category=$category action=$action label=$label value=$value extras=$extras")
    }
}

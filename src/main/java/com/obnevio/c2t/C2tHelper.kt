package com.obnevio.c2t

import app.config.ConfigManager
import com.evernote.client.tracker.Tracker
import com.google.gson.Gson
import com.obnevio.c2t.bean.C2tSingleTextBean
import org.json.JSONObject

/**
 * The export-to-team ("c2t") feature: whether it is on (remote config "c2t_enabled"), its texts
 * and banners (remote config "c2t_config", a JSON object keyed by place), and its tracking.
 */
object C2tHelper {

    private const val TRACK_CATEGORY = "c2t"

    @JvmStatic
    fun isEnabled(): Boolean = ConfigManager.getInstance().getBoolean("c2t_enabled", false) == true

    /** Whether export to the team space may be offered. */
    @JvmStatic
    val CAN_C2T: Boolean
        get() = isEnabled()

    /** The configured entry of [key] (such as "spaceBanner"), or null when it is not configured. */
    @JvmStatic
    fun getConfigBean(key: String): Any? {
        val json = ConfigManager.getInstance().getStringConfiguration("c2t_config", "")
        if (json.isNullOrEmpty()) return null
        return try {
            val entry = JSONObject(json).optJSONObject(key) ?: return null
            Gson().fromJson(entry.toString(), C2tSingleTextBean::class.java)
        } catch (e: Exception) {
            null
        }
    }

    @JvmStatic
    fun track(action: String, label: String) {
        Tracker.trackEvent(TRACK_CATEGORY, action, label, null)
    }
}

package com.obnevio.discoveryinxiang.util

import android.content.Context
import com.evernote.Evernote
import com.evernote.PreferenceHelper
import org.json.JSONArray

/**
 * The discovery search history: up to 10 keys, newest first, kept as a JSON array under
 * "everhub_search_history" in the package preferences.
 */
object SearchHistoryStore {

    private const val KEY = "everhub_search_history"
    private const val MAX_SIZE = 10

    @JvmStatic
    fun loadHistory(context: Context?): MutableList<String> {
        val prefs = PreferenceHelper.getPackagePreferences(context ?: Evernote.getAppContext())
        val history = ArrayList<String>()
        try {
            val array = JSONArray(prefs.getString(KEY, "[]"))
            for (i in 0 until array.length()) {
                history.add(array.getString(i))
            }
        } catch (e: Exception) {
            // A damaged entry reads as no history.
        }
        return history
    }

    /** Puts the key first, dropping an older copy of it and anything past the tenth entry. */
    @JvmStatic
    fun saveSearchKey(account: Any?, searchKey: String?) {
        val key = searchKey?.trim()
        if (key.isNullOrEmpty()) {
            return
        }
        val history = loadHistory(null)
        history.remove(key)
        history.add(0, key)
        store(null, history.take(MAX_SIZE))
    }

    @JvmStatic
    fun deleteHistory(context: Context?, searchKey: String?) {
        val history = loadHistory(context)
        if (history.remove(searchKey)) {
            store(context, history)
        }
    }

    private fun store(context: Context?, history: List<String>) {
        PreferenceHelper.getPackagePreferences(context ?: Evernote.getAppContext()).edit()
            .putString(KEY, JSONArray(history).toString()).apply()
    }
}

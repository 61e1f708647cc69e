/*
 * Keeps settings in the package-named "_preferences" file, which is the default preferences file,
 * and PrefsUtil and SharedPrefUtils forward to it. Lists and automatic tags are stored as Gson
 * JSON strings. The overloads that take no context use Evernote.getAppContext(), so they reach the
 * same file.
 */
package com.obnevio.utils

import android.content.Context
import android.content.SharedPreferences
import com.evernote.Evernote
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/** Settings kept in the app's default preferences file; lists are stored as JSON. */
object PreferenceUtils {

    /**
     * Each note gets its own tag key, so guid "abc" is stored under "auto_tags_abc". A null guid
     * becomes "auto_tags_null", because Kotlin concatenates null as text.
     */
    private const val SAVED_TAGS_PREFIX = "auto_tags_"

    private fun prefs(context: Context): SharedPreferences =
            context.applicationContext.getSharedPreferences(context.packageName + "_preferences", Context.MODE_PRIVATE)

    @JvmStatic
    fun getBoolean(context: Context, key: String, defValue: Boolean): Boolean = prefs(context).getBoolean(key, defValue)

    @JvmStatic
    fun putBoolean(context: Context, key: String, value: Boolean) = prefs(context).edit().putBoolean(key, value).apply()

    @JvmStatic
    fun getInt(context: Context, key: String, defValue: Int): Int = prefs(context).getInt(key, defValue)

    @JvmStatic
    fun putInt(context: Context, key: String, value: Int) = prefs(context).edit().putInt(key, value).apply()

    @JvmStatic
    fun putInt(key: String, value: Int) = putInt(Evernote.getAppContext(), key, value)

    @JvmStatic
    fun getLong(context: Context, key: String, defValue: Long): Long = prefs(context).getLong(key, defValue)

    @JvmStatic
    fun putLong(context: Context, key: String, value: Long) = prefs(context).edit().putLong(key, value).apply()

    @JvmStatic
    @JvmOverloads
    fun getString(context: Context, key: String, defValue: String? = null): String? = prefs(context).getString(key, defValue)

    @JvmStatic
    fun putString(context: Context, key: String, value: String?) = prefs(context).edit().putString(key, value).apply()

    @JvmStatic
    fun getList(context: Context, key: String): ArrayList<String>? {
        // Returns null when the key was never set, while a stored "[]" gives an empty list.
        val json = getString(context, key) ?: return null
        // The anonymous TypeToken subclass keeps ArrayList<String> at runtime, so Gson fills the
        // list with strings.
        return Gson().fromJson(json, object : TypeToken<ArrayList<String>>() {}.type)
    }

    @JvmStatic
    fun putList(context: Context, key: String, list: List<String>) = putString(context, key, Gson().toJson(list))

    /** Keeps the automatic tags made for a note, so the note is not sent for tagging again. */
    @JvmStatic
    fun saveTags(context: Context, noteGuid: String?, tags: List<String?>) =
            putString(context, SAVED_TAGS_PREFIX + noteGuid, Gson().toJson(tags))

    /**
     * Only the key's presence is checked, so a note saved with an empty tag list still counts as
     * tagged. prefs() always uses the application context, so this reads the file saveTags wrote
     * to.
     */
    @JvmStatic
    fun hasSavedTags(noteGuid: String?): Boolean = prefs(Evernote.getAppContext()).contains(SAVED_TAGS_PREFIX + noteGuid)
}

/*
 * Reads and writes single typed values in the file "obnevio_pref", which differs from the
 * package-named file of PreferenceUtils, so a key written through one object is not seen by the
 * other. Each call looks the file up again from the context it is given.
 */
package com.obnevio.utils

import android.content.Context
import android.content.SharedPreferences

/** Plain key-value settings of the app, kept in one private preferences file. */
object PrefUtil {

    private const val PREFS_NAME = "obnevio_pref"

    /**
     * Going through the application context means a passed activity is not held by the
     * preferences. Android caches the instance per file name, so looking it up on every call stays
     * cheap.
     */
    private fun prefs(context: Context): SharedPreferences =
            context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    @JvmStatic
    fun getBoolean(context: Context, key: String, defValue: Boolean): Boolean = prefs(context).getBoolean(key, defValue)

    /**
     * apply() makes the value readable at once and writes it to disk later, so no success result
     * is returned.
     */
    @JvmStatic
    fun putBoolean(context: Context, key: String, value: Boolean) = prefs(context).edit().putBoolean(key, value).apply()

    @JvmStatic
    fun getInt(context: Context, key: String, defValue: Int): Int = prefs(context).getInt(key, defValue)

    @JvmStatic
    fun putInt(context: Context, key: String, value: Int) = prefs(context).edit().putInt(key, value).apply()

    @JvmStatic
    fun getLong(context: Context, key: String, defValue: Long): Long = prefs(context).getLong(key, defValue)

    @JvmStatic
    fun putLong(context: Context, key: String, value: Long) = prefs(context).edit().putLong(key, value).apply()

    @JvmStatic
    fun getString(context: Context, key: String, defValue: String?): String? = prefs(context).getString(key, defValue)

    @JvmStatic
    fun putString(context: Context, key: String, value: String?) = prefs(context).edit().putString(key, value).apply()
}

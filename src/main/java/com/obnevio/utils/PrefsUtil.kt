package com.obnevio.utils

import android.content.Context

/** Flags shown-once prompts; kept with the settings of [PreferenceUtils] (its observers set the same keys there). */
object PrefsUtil {

    @JvmStatic
    fun getBoolean(context: Context, key: String, defValue: Boolean): Boolean = PreferenceUtils.getBoolean(context, key, defValue)

    @JvmStatic
    fun putBoolean(context: Context, key: String, value: Boolean) = PreferenceUtils.putBoolean(context, key, value)
}

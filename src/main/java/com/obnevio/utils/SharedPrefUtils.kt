package com.obnevio.utils

import android.content.Context

/** String settings, kept with the settings of [PreferenceUtils] (the space requests write the same keys there). */
object SharedPrefUtils {

    @JvmStatic
    fun getString(context: Context, key: String, defValue: String?): String? = PreferenceUtils.getString(context, key, defValue)

    @JvmStatic
    fun putStringValue(context: Context, key: String, value: String?) = PreferenceUtils.putString(context, key, value)
}

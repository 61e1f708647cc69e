package com.evernote.util

import android.content.Context
import com.evernote.PreferenceHelper

/**
 * Keeps the flag that is set while an SVG is being fetched: a flag still set at the next launch
 * means that process ended during the fetch.
 */
object MobiHelper {

    private const val SVG_FLAG = "svg_fetch_in_progress"

    @JvmStatic
    fun hasSvgFlag(context: Context): Boolean =
        PreferenceHelper.getPackagePreferences(context).getBoolean(SVG_FLAG, false)

    @JvmStatic
    fun clearSvgFlag(context: Context) {
        PreferenceHelper.getPackagePreferences(context).edit().remove(SVG_FLAG).apply()
    }

    /** Holds nothing in memory beyond the preference, so there is nothing to release. */
    @JvmStatic
    fun trimMemory() {
    }
}

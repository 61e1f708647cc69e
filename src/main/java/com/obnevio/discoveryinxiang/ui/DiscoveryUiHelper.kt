package com.obnevio.discoveryinxiang.ui

import android.app.Activity
import android.content.Context
import android.graphics.Color
import com.evernote.util.ActionBarUtils

/**
 * Window looks of the discovery pages.
 */
object DiscoveryUiHelper {

    /** The discovery pages show a white status bar with dark icons. */
    @JvmStatic
    fun refreshStatusBar(activity: Activity?) {
        activity?.let { ActionBarUtils.applyWindowColors(it, Color.WHITE) }
    }

    /** Called when a discovery page comes into view again: its status bar may have changed meanwhile. */
    fun onPageShown(context: Context?) {
        refreshStatusBar(context as? Activity)
    }
}

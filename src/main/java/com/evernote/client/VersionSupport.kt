package com.evernote.client

import com.evernote.Evernote
import com.evernote.PreferenceHelper

/** Whether the service still accepts this app version, as last recorded in the package preferences. */
object VersionSupport {

    private const val VERSION_SUPPORTED = "version_supported"

    /** The last recorded answer; a version counts as supported until told otherwise. */
    @JvmStatic
    fun isSupported(): Boolean =
        PreferenceHelper.getPackagePreferences(Evernote.getAppContext()).getBoolean(VERSION_SUPPORTED, true)
}

package com.evernote.util

import com.evernote.Evernote
import com.evernote.PreferenceHelper

/** Records a change of the installed version code in the package preferences. */
object UpgradeHandler {

    /** [oldVersion] is -1 when no earlier version was stored. */
    @JvmStatic
    fun onVersionChanged(oldVersion: Int, newVersion: Int) {
        val editor = PreferenceHelper.getPackagePreferences(Evernote.getAppContext()).edit()
            .putInt("version_code", newVersion)
        if (oldVersion != -1) {
            editor.putInt("prev_version_code", oldVersion)
        }
        editor.apply()
    }
}

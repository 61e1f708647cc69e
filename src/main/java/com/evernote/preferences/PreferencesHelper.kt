package com.evernote.preferences

import com.evernote.Pref

/**
 * The app's stored flags grouped by feature; each is a [Pref.BooleanPref] read and written
 * through the package preferences.
 */
open class PreferencesHelper {

    private val testPreferences = TestPreferences()

    /** Switches of the test settings screen. */
    fun test(): TestPreferences = testPreferences

    /** True until the user has made a space. */
    fun workspacesEmpty(): Pref.BooleanPref = Pref.WORKSPACES_EMPTY

    /** True while the spaces tooltip is still to be shown. */
    fun spacesTipShown(): Pref.BooleanPref = Pref.SPACES_TIP_SHOWN

    /** Whether spaces are offered in the drawer. */
    fun spacesEnabled(): Pref.BooleanPref = Pref.SPACES_ENABLED
}

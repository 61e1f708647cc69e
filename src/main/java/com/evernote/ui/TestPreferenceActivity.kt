package com.evernote.ui

import android.os.Bundle
import android.preference.CheckBoxPreference
import android.preference.PreferenceActivity
import com.evernote.preferences.TestPreferences

/**
 * Debug screen of the test settings: one check box per switch of [TestPreferences], written
 * straight to that switch's preference.
 */
class TestPreferenceActivity : PreferenceActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val screen = preferenceManager.createPreferenceScreen(this)
        val testPreferences = TestPreferences()
        for (pref in listOf(testPreferences.collectDisableReleaseTypeCheck, testPreferences.collectShortOnboardingDelay)) {
            screen.addPreference(CheckBoxPreference(this).apply {
                key = pref.key
                title = pref.key
                isPersistent = false
                isChecked = pref.isEnabled
                setOnPreferenceChangeListener { _, newValue ->
                    pref.set(newValue as Boolean)
                    true
                }
            })
        }
        preferenceScreen = screen
    }
}

package com.evernote.ui

import android.os.Bundle
import android.preference.CheckBoxPreference
import android.preference.PreferenceActivity
import com.evernote.client.AbstractAccount
import com.evernote.preferences.TestPreferences
import com.evernote.util.ServiceLocator
import java.io.File
import java.io.IOException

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

    /** The account in use; this screen keeps none of its own. */
    fun getAccount(): AbstractAccount = ServiceLocator.accountManager().account

    companion object {
        /** Writes a test config's text to its file; index names which config it is (the file alone decides where it goes). */
        @JvmStatic
        @Throws(IOException::class)
        fun writeConfig(index: Int, file: File, config: String) {
            file.writeText(config)
        }
    }
}

/*
 * Click handler that clears the user's experiment group override and refreshes the split-test
 * screen.
 */
package com.evernote.ui

import android.preference.Preference
import com.evernote.android.experiment.Experiment
import com.evernote.android.experiment.OverridableExperiment

class SplitTestPreferenceClickListener(
        private val activity: SplitTestPreferenceActivity,
        private val experiment: Experiment) : Preference.OnPreferenceClickListener {
    override fun onPreferenceClick(preference: Preference?): Boolean {
        // Remove user overridden value
        (experiment as OverridableExperiment).setOverrideGroup(null)
        SplitTestPreferenceActivity.refreshPreferences(activity)
        // Returning false leaves the click unconsumed, so the preference's default click handling
        // still runs.
        return false
    }
}

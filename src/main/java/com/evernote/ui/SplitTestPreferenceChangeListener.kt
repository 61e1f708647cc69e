/*
 * Preference change handler that applies a user-chosen experiment group as an override and
 * refreshes the split-test screen.
 */
package com.evernote.ui

import android.preference.Preference
import com.evernote.android.experiment.Experiment
import com.evernote.android.experiment.OverridableExperiment
import com.google.android.exoplayer2.util.UiUtils

class SplitTestPreferenceChangeListener(
        private val activity: SplitTestPreferenceActivity,
        private val experiment: Experiment) : Preference.OnPreferenceChangeListener {

    override fun onPreferenceChange(preference: Preference?, newValue: Any?): Boolean {
        val userOverride = experiment as OverridableExperiment
        val groups = userOverride.groups
        // Passes the selected group string and the experiment's default group to groupOrDefault to
        // pick the override group.
        val userGroup = UiUtils.groupOrDefault(groups,
                newValue as String, experiment.defaultGroup)
        userOverride.setOverrideGroup(userGroup)
        SplitTestPreferenceActivity.refreshPreferences(activity)
        // Returning false tells the preference not to store the new value itself; the override and
        // refresh stand in for that.
        return false
    }

}

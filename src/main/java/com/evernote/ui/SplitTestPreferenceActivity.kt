package com.evernote.ui

import android.app.Activity
import android.os.Bundle
import android.preference.ListPreference
import android.preference.PreferenceActivity
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import com.evernote.client.gtm.Experiment
import component.ComponentRegistry

/**
 * Debug screen listing the split tests: one list per test with its groups and the device's current
 * group selected. Choosing a group overrides the test's group; tapping a test first removes the
 * override.
 */
class SplitTestPreferenceActivity : PreferenceActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ComponentRegistry.get(this, SplitTestPreferenceBinder::class.java).bindActivity(this)
        refreshPreferences(this)
    }

    /** Hides the soft keyboard of [view] once its input is done. */
    inner class InputListener(val view: View) : TextView.OnEditorActionListener {
        fun getActivity(): Activity = this@SplitTestPreferenceActivity

        override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
            view.post(HideKeyboardRunnable(this))
            return false
        }
    }

    companion object {
        /** Rebuilds the screen from the split tests' current groups. */
        @JvmStatic
        fun refreshPreferences(activity: SplitTestPreferenceActivity) {
            val screen = activity.preferenceManager.createPreferenceScreen(activity)
            for (experiment in Experiment.values()) {
                val test = experiment.baseTest
                val groupNames = test.groups.map { it.groupName }.toTypedArray<CharSequence>()
                val current = test.currentGroup().groupName
                screen.addPreference(ListPreference(activity).apply {
                    key = experiment.id
                    title = experiment.id
                    summary = current
                    dialogTitle = experiment.id
                    isPersistent = false
                    entries = groupNames
                    entryValues = groupNames
                    value = current
                    onPreferenceChangeListener = SplitTestPreferenceChangeListener(activity, test)
                    onPreferenceClickListener = SplitTestPreferenceClickListener(activity, test)
                })
            }
            activity.preferenceScreen = screen
        }
    }
}

package com.evernote.client.gtm.tests

import android.content.Context
import com.evernote.Evernote
import com.evernote.android.experiment.OverridableExperiment
import com.evernote.client.gtm.ContainerManager
import com.evernote.client.gtm.Experiment
import com.evernote.client.gtm.TestGroupManager

/**
 * A split test: its groups, and the group a device falls in when the container names none of
 * them.
 */
abstract class BaseTest<G : TestGroup>(
    experiment: () -> Experiment,
    private val testGroups: Array<G>,
    override val defaultGroup: G
) : OverridableExperiment {

    private val experiment by lazy(experiment)

    override val groups: Array<TestGroup>
        get() = arrayOf<TestGroup>(*testGroups)

    /** Keeps a tester's group in the split testing debug preferences; null removes it. */
    override fun setOverrideGroup(group: TestGroup?) {
        debugPrefs().edit().putString("override_" + experiment.id, group?.groupName).apply()
        TestGroupManager.clearEnabledGroups()
    }

    private fun debugPrefs() =
        Evernote.getEvernoteApplicationContext().getSharedPreferences("split_testing_debug_prefs", Context.MODE_PRIVATE)

    /** Whether this device takes part in the test; one that doesn't gets the default group. */
    open fun shouldIncludeDeviceInTest(): Boolean = true

    /** Whether the device's group is reported to analytics only once. */
    open fun sendAnalyticsEventOnlyOnce(): Boolean = true

    /** The group a tester set, else the group the container names for this device, or the default group. */
    fun getEnabledTestGroup(track: Boolean): G {
        val value = debugPrefs().getString("override_" + experiment.id, null)
            ?: ContainerManager.getSplitTest().getValue(experiment, true, track)
        return testGroups.firstOrNull { it.groupName == value } ?: defaultGroup
    }

    /** This device's group, kept for the process by [TestGroupManager]. */
    fun currentGroup(): G = TestGroupManager.getEnabledTestGroupNonNull(experiment)
}

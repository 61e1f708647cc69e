package com.evernote.client.gtm.tests

import com.evernote.client.gtm.ContainerManager
import com.evernote.client.gtm.Experiment
import com.evernote.client.gtm.TestGroupManager

/**
 * A split test: its groups, and the group a device falls in when the container names none of
 * them.
 */
abstract class BaseTest<G : TestGroup>(
    experiment: () -> Experiment,
    private val groups: Array<G>,
    val defaultGroup: G
) {

    private val experiment by lazy(experiment)

    /** Whether this device takes part in the test; one that doesn't gets the default group. */
    open fun shouldIncludeDeviceInTest(): Boolean = true

    /** Whether the device's group is reported to analytics only once. */
    open fun sendAnalyticsEventOnlyOnce(): Boolean = true

    /** The group the container names for this device, or the default group. */
    fun getEnabledTestGroup(track: Boolean): G {
        val value = ContainerManager.getSplitTest().getValue(experiment, true, track)
        return groups.firstOrNull { it.groupName == value } ?: defaultGroup
    }

    /** This device's group, kept for the process by [TestGroupManager]. */
    fun currentGroup(): G = TestGroupManager.getEnabledTestGroupNonNull(experiment)
}

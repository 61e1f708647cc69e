package com.evernote.client.gtm.tests

import com.evernote.client.gtm.Experiment

/** Whether the tier screen highlights a feature of this device when none is asked for. */
object TiersDeviceFeatureHighlightTest : BaseTest<TiersDeviceFeatureHighlightTest.Group>({ Experiment.TIERS_DEVICE_FEATURE_HIGHLIGHT }, Group.values(), Group.A_CONTROL) {

    enum class Group(override val groupName: String) : TestGroup {
        A_CONTROL("A_Control"),
        B_HIGHLIGHT("B_Highlight")
    }

    @JvmStatic
    fun showDeviceFeatureHighlight(): Boolean = currentGroup() == Group.B_HIGHLIGHT
}

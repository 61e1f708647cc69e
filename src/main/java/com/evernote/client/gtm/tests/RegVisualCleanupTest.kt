package com.evernote.client.gtm.tests

import com.evernote.client.gtm.Experiment

/** Whether the landing and registration screens use the cleaned-up look. */
object RegVisualCleanupTest : BaseTest<RegVisualCleanupTest.Group>({ Experiment.REG_VISUAL_CLEANUP }, Group.values(), Group.A_CONTROL) {

    enum class Group(override val groupName: String) : TestGroup {
        A_CONTROL("A_Control"),
        B_VISUAL_CLEANUP("B_Visual_Cleanup")
    }

    @JvmStatic
    fun showVisualChange(): Boolean = currentGroup() == Group.B_VISUAL_CLEANUP
}

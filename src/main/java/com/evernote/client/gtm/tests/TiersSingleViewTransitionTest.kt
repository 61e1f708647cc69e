/*
 * The BaseTest for TIERS_SINGLE_VIEW_TRANSITION, with A_CONTROL as its fallback group.
 */
package com.evernote.client.gtm.tests

import com.evernote.client.gtm.Experiment

/** Whether the single tier view animates its transition. */
object TiersSingleViewTransitionTest : BaseTest<TiersSingleViewTransitionTest.Group>({ Experiment.TIERS_SINGLE_VIEW_TRANSITION }, Group.values(), Group.A_CONTROL) {

    // A container value that equals no groupName here, such as "B_transition", gives A_CONTROL.
    enum class Group(override val groupName: String) : TestGroup {
        A_CONTROL("A_Control"),
        B_TRANSITION("B_Transition")
    }

    @JvmStatic
    fun doTransitionAnimation(): Boolean = currentGroup() == Group.B_TRANSITION
}

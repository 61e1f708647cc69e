package com.evernote.client.gtm.tests

import com.evernote.client.gtm.Experiment

/** Where basic users are offered the free trial: not at all, before the first-launch tips, or after them. */
object FreeTrialPlacementWithBasicExperiment : BaseTest<FreeTrialPlacementWithBasicExperiment.Group>({ Experiment.FREE_TRIAL_PLACEMENT_WITH_BASIC }, Group.values(), Group.A_CONTROL) {

    enum class Group(override val groupName: String) : TestGroup {
        A_CONTROL("A_Control"),
        B_BEFORE_FLE("B_Before_Fle"),
        C_AFTER_FLE("C_After_Fle")
    }

    @JvmStatic
    fun showFreeTrialBeforeFle(): Boolean = currentGroup() == Group.B_BEFORE_FLE

    @JvmStatic
    fun showFreeTrialAfterFle(): Boolean = currentGroup() == Group.C_AFTER_FLE
}

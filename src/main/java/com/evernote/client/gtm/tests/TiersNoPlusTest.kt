package com.evernote.client.gtm.tests

import com.evernote.client.gtm.Experiment

/** Whether the plus tier is left out of the tier screens. */
object TiersNoPlusTest : BaseTest<TiersNoPlusTest.Group>({ Experiment.TIERS_NO_PLUS }, Group.values(), Group.A_CONTROL) {

    enum class Group(override val groupName: String) : TestGroup {
        A_CONTROL("A_Control"),
        B_NO_PLUS("B_No_Plus")
    }

    @JvmStatic
    fun disablePlusTier(): Boolean = currentGroup() == Group.B_NO_PLUS
}

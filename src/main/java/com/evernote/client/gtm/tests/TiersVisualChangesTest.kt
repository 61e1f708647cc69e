package com.evernote.client.gtm.tests

import com.evernote.client.gtm.Experiment

/** The look of the tier upsell screens: as before, cleaned up, or cleaned up without the feature tracks. */
object TiersVisualChangesTest : BaseTest<TiersVisualChangesTest.Group>({ Experiment.TIERS_VISUAL_CHANGES }, Group.values(), Group.A_CONTROL) {

    enum class Group(override val groupName: String) : TestGroup {
        A_CONTROL("A_Control"),
        B_UPSELLS_CLEAN("B_Upsells_Clean"),
        C_UPSELLS_NO_TRACKS("C_Upsells_No_Tracks")
    }

    @JvmStatic
    fun showUpsellsClean(): Boolean = currentGroup() == Group.B_UPSELLS_CLEAN

    @JvmStatic
    fun showUpsellsNoTracks(): Boolean = currentGroup() == Group.C_UPSELLS_NO_TRACKS
}

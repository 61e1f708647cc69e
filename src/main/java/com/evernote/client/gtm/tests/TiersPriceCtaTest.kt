package com.evernote.client.gtm.tests

import com.evernote.client.gtm.Experiment

/** How the yearly price is put on the purchase buttons: as it is, per month, or per month billed annually. */
object TiersPriceCtaTest : BaseTest<TiersPriceCtaTest.Group>({ Experiment.TIERS_PRICE_CTA }, Group.values(), Group.A_CONTROL) {

    enum class Group(override val groupName: String) : TestGroup {
        A_CONTROL("A_Control"),
        B_PER_MONTH("B_Per_Month"),
        C_MONTHLY_BILLED_ANNUALLY("C_Monthly_Billed_Annually")
    }

    @JvmStatic
    fun showPerMonthCta(): Boolean = currentGroup() == Group.B_PER_MONTH

    @JvmStatic
    fun showMonthlyBilledAnnuallyCta(): Boolean = currentGroup() == Group.C_MONTHLY_BILLED_ANNUALLY
}

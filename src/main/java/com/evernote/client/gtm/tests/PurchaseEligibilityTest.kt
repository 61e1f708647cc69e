package com.evernote.client.gtm.tests

import com.evernote.client.gtm.Experiment

/** Whether purchases are checked for eligibility first; the container gives "true" or "false". */
object PurchaseEligibilityTest : BaseTest<PurchaseEligibilityTest.Group>({ Experiment.PURCHASE_ELIGIBILITY }, Group.values(), Group.OFF) {

    enum class Group(override val groupName: String) : TestGroup {
        OFF("false"),
        ON("true")
    }
}

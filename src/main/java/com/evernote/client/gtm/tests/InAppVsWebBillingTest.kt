package com.evernote.client.gtm.tests

import com.evernote.client.gtm.Experiment

/** Whether purchases go to web billing instead of the in-app store. */
object InAppVsWebBillingTest : BaseTest<InAppVsWebBillingTest.Group>({ Experiment.IN_APP_VS_WEB_BILLING }, Group.values(), Group.A_CONTROL) {

    enum class Group(override val groupName: String) : TestGroup {
        A_CONTROL("A_Control"),
        B_FORCE_WEB_BILLING("B_Force_Web_Billing")
    }

    @JvmStatic
    fun isForceWebBillingEnabled(): Boolean = currentGroup() == Group.B_FORCE_WEB_BILLING
}

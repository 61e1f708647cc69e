package com.evernote.client.gtm.tests

import com.evernote.client.gtm.Experiment

/** The landing screen images: the control group keeps the original ones. */
object RegImagesTest : BaseTest<RegImagesTest.Group>({ Experiment.REG_IMAGES }, Group.values(), Group.A_CONTROL) {

    enum class Group(override val groupName: String) : TestGroup {
        A_CONTROL("A_Control"),
        B_NEW_IMAGES("B_New_Images")
    }

    @JvmStatic
    fun isControlGroup(): Boolean = currentGroup() == Group.A_CONTROL
}

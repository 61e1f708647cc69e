package com.evernote.client.gtm.tests

import com.evernote.client.gtm.Experiment

/** Whether the multi-shot camera is offered to this device. */
object MultiShotCameraTest : BaseTest<MultiShotCameraTest.Group>({ Experiment.MULTISHOT_CAMERA }, Group.values(), Group.A_CONTROL) {

    enum class Group(override val groupName: String) : TestGroup {
        A_CONTROL("A_Control"),
        B_MULTISHOT_CAMERA("B_Multishot_Camera")
    }
}

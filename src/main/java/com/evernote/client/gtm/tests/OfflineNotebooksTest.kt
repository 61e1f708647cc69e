/*
 * The BaseTest for OFFLINE_NOTEBOOKS; a device with no matching container value falls back to
 * A_CONTROL.
 */
package com.evernote.client.gtm.tests

import com.evernote.client.gtm.Experiment

/** Whether an empty note list offers offline notebooks. */
object OfflineNotebooksTest : BaseTest<OfflineNotebooksTest.Group>({ Experiment.OFFLINE_NOTEBOOKS }, Group.values(), Group.A_CONTROL) {

    enum class Group(override val groupName: String) : TestGroup {
        A_CONTROL("A_Control"),
        B_EMPTY_STATE("B_Empty_State")
    }

    // @JvmStatic lets Java call this on the object itself rather than through INSTANCE.
    @JvmStatic
    fun isShowOnEmptyState(): Boolean = currentGroup() == Group.B_EMPTY_STATE
}

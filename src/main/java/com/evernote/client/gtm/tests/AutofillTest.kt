/*
 * The companion is the BaseTest for AUTOFILL, so a device with no matching container value falls
 * back to A_CONTROL.
 */
package com.evernote.client.gtm.tests

import com.evernote.client.gtm.Experiment

/** Whether the landing email field offers the system autofill. */
class AutofillTest private constructor() {

    enum class Group(override val groupName: String) : TestGroup {
        A_CONTROL("A_Control"),
        B_AUTOFILL("B_Autofill")
    }

    companion object : BaseTest<Group>({ Experiment.AUTOFILL }, Group.values(), Group.A_CONTROL) {

        // True only when the process-wide group is B_AUTOFILL.
        fun isBGroup(): Boolean = currentGroup() == Group.B_AUTOFILL
    }
}

/*
 * The BaseTest for COLLECT_TEST, with A_CONTROL as its fallback.
 */
package com.evernote.client.gtm.tests

import com.evernote.client.gtm.Experiment

/** Whether collect (clipping suggestions) is offered. */
object CollectTest : BaseTest<CollectTest.Group>({ Experiment.COLLECT_TEST }, Group.values(), Group.A_CONTROL) {

    enum class Group(override val groupName: String) : TestGroup {
        A_CONTROL("A_Control"),
        B_COLLECT("B_Collect");

        /**
         * Asked of a group, so callers first get one, for example through currentGroup().
         */
        fun isCollectEnabled(): Boolean = this == B_COLLECT
    }
}

package com.evernote.client.gtm

import com.evernote.client.gtm.tests.TestGroup

/** The [TestGroupProvider] of one experiment's test. */
class ExperimentHolder(private val experiment: Experiment) : TestGroupProvider {
    override fun currentGroup(): TestGroup = experiment.baseTest.currentGroup()
}

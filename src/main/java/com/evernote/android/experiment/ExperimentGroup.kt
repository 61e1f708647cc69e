package com.evernote.android.experiment

import com.evernote.client.gtm.tests.TestGroup

/** A group of an experiment, named by its group name: the split tests' [TestGroup]. */
typealias ExperimentGroup = TestGroup

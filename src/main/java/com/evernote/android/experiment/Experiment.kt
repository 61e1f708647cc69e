package com.evernote.android.experiment

/** An experiment: the groups a device can fall in, and the group it gets when none is decided. */
interface Experiment {
    val groups: Array<ExperimentGroup>
    val defaultGroup: ExperimentGroup
}

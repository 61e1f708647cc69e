package com.evernote.android.experiment

/** An experiment whose group a tester can set by hand; a null group removes the override. */
interface OverridableExperiment : Experiment {
    fun setOverrideGroup(group: ExperimentGroup?)
}

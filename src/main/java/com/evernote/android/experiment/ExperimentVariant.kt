package com.evernote.android.experiment

/** One variant (group) of an experiment, named as the experiment's remote value names it. */
interface ExperimentVariant {
    fun getGroupName(): String
}

package com.evernote.android.experiment.firebase

import com.evernote.android.experiment.ExperimentVariant

/**
 * An experiment whose groups come from the remote values [coordinator] keeps current; a subclass
 * names the experiment, its groups and the group used when no value decides one.
 */
abstract class FirebaseExperiment(protected val coordinator: FirebaseExperiments) {

    abstract fun getExperimentName(): String

    abstract fun getDefaultGroup(): ExperimentVariant

    abstract fun getGroups(): List<ExperimentVariant>
}

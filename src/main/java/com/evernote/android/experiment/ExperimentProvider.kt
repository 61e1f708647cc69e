package com.evernote.android.experiment

import com.evernote.client.tracker.Tracker

/**
 * Reports the experiment group a user falls in to tracking. An experiment marked to report only
 * once is reported at most once per process.
 */
class ExperimentProvider {

    private val reported = HashSet<String>()

    fun trackExperiment(experimentId: String, groupName: String, onlyOnce: Boolean, action: String?) {
        if (onlyOnce && !synchronized(reported) { reported.add(experimentId) }) {
            return
        }
        Tracker.trackEvent("experiment", action ?: experimentId, "$experimentId:$groupName")
    }
}

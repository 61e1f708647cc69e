/*
 * Singleton function object that maps an experiment group to its groupName string.
 */
package com.evernote.ui

import com.evernote.android.experiment.ExperimentGroup

object ExperimentGroupNameMapper : (ExperimentGroup) -> String {
    override fun invoke(group: ExperimentGroup): String = group.groupName
}

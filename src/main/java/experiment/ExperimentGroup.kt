/*
 * Lists the two variants of an experiment, each reporting its group name string through
 * ExperimentVariant.
 */
package experiment

import com.evernote.android.experiment.ExperimentVariant

enum class ExperimentGroup(private val groupName: String): ExperimentVariant {
    A_CONTROL("A_Control"),
    B_CONDENSED_BILLING_PICKER("B_Condensed_Billing_Picker"),
    ;

    override fun getGroupName(): String {
        return groupName
    }

}

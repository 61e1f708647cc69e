/*
 * Defines a Firebase-backed experiment by its name, its variants taken from ExperimentGroup, and
 * the control group used as the default.
 */
package experiment

import com.evernote.android.experiment.ExperimentVariant
import com.evernote.android.experiment.firebase.FirebaseExperiment
import com.evernote.android.experiment.firebase.FirebaseExperiments

class TwoButtonInterstitialExperiment(
    firebaseExperimentCoordinator: FirebaseExperiments
) : FirebaseExperiment(firebaseExperimentCoordinator) {

    /**
     * Built once from every enum value; getGroups returns this same mutable list, so any change
     * made to it persists.
     */
    private val groups = ExperimentGroup.values().toMutableList()

    override fun getExperimentName(): String {
        return "DRDNOTE_30027_Two_Button_Interstitial"
    }

    override fun getDefaultGroup(): ExperimentVariant {
        return ExperimentGroup.A_CONTROL
    }

    override fun getGroups(): MutableList<ExperimentGroup> {
        return groups
    }

}

/*
 * Dismisses the given NewFeatureDialog when its attached view is clicked.
 */
package feature.aipopup

import android.view.View

class DismissClickListener(private val dialog: NewFeatureDialog):View.OnClickListener {
    override fun onClick(view: View) {
        dialog.dismiss()
    }
}

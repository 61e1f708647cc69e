package app.calvafen

import android.view.View

/**
 * Calvafen offer
 *
 */
internal object CloseClickListener : View.OnClickListener {

    override fun onClick(v: View?) {
        // Dismissal fires CalvafenDismissListener, which clears the stored dialog and strategy.
        CalvafenOfferManager.dismissDialog()
    }
}

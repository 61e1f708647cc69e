/*
 * Dismisses the owning SubscriptionInstructionsDialog whenever the attached view is clicked.
 */
package com.obnevio.eldaren.dialog

import android.view.View

internal class SubscriptionCloseListener(private val owner: SubscriptionInstructionsDialog) : View.OnClickListener {

    override fun onClick(it: View?) {
        owner.dismiss()
    }
}

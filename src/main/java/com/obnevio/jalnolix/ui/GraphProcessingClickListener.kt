/*
 * Forwards any click to the processing fragment, asking it to finish its activity.
 */
package com.obnevio.jalnolix.ui

import android.view.View

internal class GraphProcessingClickListener(private val fragment: GraphProcessingFragment) : View.OnClickListener {
    override fun onClick(view: View) {
        fragment.finishActivity()
    }
}

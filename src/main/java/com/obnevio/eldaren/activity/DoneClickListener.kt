/*
 * Logs done_click and then finishes the activity when the view is clicked.
 */
package com.obnevio.eldaren.activity

import android.view.View

internal class DoneClickListener(
    private val activity: SolviraMainDrawRightActivity
) : View.OnClickListener {

    override fun onClick(v: View?) {
        activity.logEvent("done_click")
        activity.finish()
    }

}

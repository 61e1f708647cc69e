/*
 * Closes the search activity when the bound view is clicked.
 */
package com.obnevio.eldaren.activity

import android.view.View

internal class FinishClickListener(private val activity: BaseSearchActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.finish()
    }
}

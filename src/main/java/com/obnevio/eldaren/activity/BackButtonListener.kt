/*
 * Routes a click on the bound view to the activity's onBackPressed handling.
 */
package com.obnevio.eldaren.activity

import android.view.View

internal class BackButtonListener(private val activity: BasePublishSolviraDetailActivity) : View.OnClickListener {

    override fun onClick(view: View?) {
        activity.onBackPressed()
    }
}

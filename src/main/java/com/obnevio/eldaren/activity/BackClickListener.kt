/*
 * Sends every click on the view it is attached to into the activity's back-press handling.
 */
package com.obnevio.eldaren.activity

import android.view.View

class BackClickListener(private val activity: android.app.Activity):View.OnClickListener{
    override fun onClick(v: View?) {
        activity.onBackPressed()
    }
}

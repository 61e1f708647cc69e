/*
 * Sends a click on the crop screen to the activity's back handling.
 */
package com.obnevio.eldaren.activity

import android.view.View

internal class CropBackClickListener(private val activity: SolviraCropActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.onBackPressed()
    }
}

/*
 * Saves the cropped image through the crop activity's static helper when the view is clicked.
 */
package com.obnevio.eldaren.activity

import android.view.View

class SolviraCropClickListener(private val activity: SolviraCropActivity) : View.OnClickListener {

    override fun onClick(v: View?) {
        SolviraCropActivity.saveCroppedImage(activity)
    }
}

/*
 * Receives a result as Any?; when it is true, sets the iv_eldaren_auto_to_yxnote view's selected
 * state to the constructor's value.
 */
package com.obnevio.eldaren.mine.activity

import android.widget.ImageView
import com.obnevio.eldaren.R

class PreferenceSwitchCallback(private val activity: EldarenPreferencesActivity, private val selected: Boolean) : Function1<Any?, Unit> {

    override fun invoke(it: Any?) {
        // A null or non-Boolean argument makes this cast throw.
        if (it as Boolean) {
            activity.findViewById<ImageView>(R.id.iv_eldaren_auto_to_yxnote).isSelected = selected
        }
    }
}

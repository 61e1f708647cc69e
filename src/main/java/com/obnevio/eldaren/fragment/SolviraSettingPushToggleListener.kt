/*
 * Flips the push switch image's selected state, saves the new value under pref_push_relevant, then
 * calls updateFindVisibility.
 */
package com.obnevio.eldaren.fragment

import android.view.View
import android.widget.ImageView
import com.evernote.Evernote
import com.obnevio.eldaren.R
import com.obnevio.utils.PrefUtil

internal class SolviraSettingPushToggleListener(private val fragment: SolviraSettingFragment) :
    View.OnClickListener {

    override fun onClick(v: View?) {
        // The image's selected flag holds the toggle state; the new value is its negation, read
        // before it is written back.
        val value = !fragment.requireView()
            .findViewById<ImageView>(R.id.switch_push_relevant).isSelected
        fragment.requireView()
            .findViewById<ImageView>(R.id.switch_push_relevant).isSelected = value
        PrefUtil.putBoolean(Evernote.getAppContext(), "pref_push_relevant", value)
        fragment.updateFindVisibility()
    }
}

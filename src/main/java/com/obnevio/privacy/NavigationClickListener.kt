package com.obnevio.privacy

import android.view.View

/** The policy screen's close button: finishes the screen. */
internal class NavigationClickListener(private val activity: PrivacyActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.finish()
    }
}

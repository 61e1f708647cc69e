package com.obnevio.supernote.paywall.view

import android.view.View

/** A tap on the empty space around the paywall closes it as a cancel. */
internal class CancelOnClickListener(private val activity: SuperNotePaywallActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        activity.cancel()
    }
}

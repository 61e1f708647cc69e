package com.obnevio.eldaren.fragment

import android.content.Intent
import android.view.View
import com.obnevio.eldaren.activity.PrivilegeActivity

/** Paywall of the video page: opens the membership privilege screen. Holds no state, so one is shared. */
internal class VideoPrivilegeClickListener private constructor() : View.OnClickListener {
    override fun onClick(v: View) {
        v.context.startActivity(Intent(v.context, PrivilegeActivity::class.java).putExtra("OfferCode", ""))
    }

    companion object {
        val instance = VideoPrivilegeClickListener()
    }
}

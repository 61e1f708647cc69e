package com.obnevio.eldaren.fragment

import android.net.Uri
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.evernote.ui.WebActivity
import com.obnevio.eldaren.R
import com.obnevio.eldaren.util.EldarenTracker

class SolviraSettingGroupClickListener(private val fragment: SolviraSettingFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        EldarenTracker.trackMine("funs_click")
        // The URL comes from joinUserGroupUrl, and the tvJoinUserGroup label text is passed
        // to WebActivity with it.
        fragment.startActivity(WebActivity.createIntent(fragment.context, Uri.parse(fragment.joinUserGroupUrl), fragment.requireView().findViewById<AppCompatTextView>(R.id.tvJoinUserGroup).text.toString()))
    }
}

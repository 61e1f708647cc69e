/*
 * Click handler that opens the activity's join-user-group link in the in-app web screen, using the
 * join label's text as the page title.
 */
package com.obnevio.eldaren.mine.activity

import android.net.Uri
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.evernote.ui.WebActivity
import com.obnevio.eldaren.R

class JoinUserGroupClickListener(private val mineActivity: MineActivity) : View.OnClickListener {

    override fun onClick(view: View) {
        // The URL is passed through as the config returns it.
        val url = Uri.parse(mineActivity.joinUserGroupUrl)
        // The title is read at click time, so it follows whatever text the label shows at that
        // moment.
        val title =
            mineActivity.findViewById<AppCompatTextView>(R.id.tvJoinUserGroup).text.toString()
        val intent = WebActivity.createIntent(mineActivity, url, title)
        mineActivity.startActivity(intent)
    }
}

/*
 * Tracks the help click, then opens a fixed help page in WebActivity, passing the tvHelpCenter
 * TextView's text, read at click time, as the extra argument.
 */
package com.obnevio.eldaren.mine.activity

import android.net.Uri
import android.view.View
import android.widget.TextView
import com.evernote.ui.WebActivity
import com.obnevio.eldaren.R
import com.obnevio.eldaren.util.EldarenTracker

class HelpClickListener(private val activity: MineActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        EldarenTracker.trackMine("help_click")
        activity.startActivity(WebActivity.createIntent(activity, Uri.parse("https://docs.example/team/docs/collector-article-1/")
                , activity.findViewById<TextView>(R.id.tvHelpCenter).text.toString()))
    }
}

/*
 * Opens a fixed help-center URL in the in-app web screen when the settings item is clicked.
 */
package com.obnevio.eldaren.fragment

import android.net.Uri
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.evernote.ui.WebActivity
import com.obnevio.eldaren.R
import com.obnevio.eldaren.util.EldarenTracker

/**
 * 帮助中心点击：先埋点，再跳转 WebActivity 打开帮助页，标题取自 tvHelpCenter 的文案。
 */
internal class HelpCenterClickListener(
    private val fragment: SolviraSettingFragment
) : View.OnClickListener {

    override fun onClick(v: View) {
        EldarenTracker.trackMine("help_click")
        val ctx = fragment.context
        val helpUrl = Uri.parse("https://help.example/team/docs/collector-article-1/")
        // The title comes from the current settings layout, so the fragment's view must exist
        // here, because requireView throws if it does not.
        val tvHelp = fragment.requireView().findViewById<AppCompatTextView>(R.id.tvHelpCenter)
        val helpTitle = tvHelp.text.toString()
        val helpIntent = WebActivity.createIntent(ctx, helpUrl, helpTitle)
        fragment.startActivity(helpIntent)
    }
}

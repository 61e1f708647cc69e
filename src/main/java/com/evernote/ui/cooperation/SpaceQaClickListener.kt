package com.evernote.ui.cooperation

import android.net.Uri
import android.view.View
import app.config.ConfigManager
import com.evernote.ui.WebActivity

/** The beta question mark of the co-space list: opens the spaces Q&A page (config "space_qa_url", beside "space_beta_enabled"). */
class SpaceQaClickListener(private val fragment: CooperationSpaceListFragment) : View.OnClickListener {

    override fun onClick(v: View) {
        val activity = fragment.activity ?: return
        val url: String = ConfigManager.getInstance().getConfig("space_qa_url", "")
        activity.startActivity(WebActivity.createIntent(activity, Uri.parse(url)))
    }
}

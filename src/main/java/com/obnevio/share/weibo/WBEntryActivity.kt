/*
 * Starts a Weibo share through ShareManager for the ShareInfo passed in by invoke, then passes the
 * Weibo app's reply to ShareManager's current handler and finishes. A launch without a ShareInfo
 * finishes at once, and a recreated activity does not start the share again.
 */
package com.obnevio.share.weibo

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import app.share.ShareTarget
import com.evernote.share.model.ShareInfo
import sharing.ShareManager

/**
 * Starts a Weibo share of the ShareInfo it is given and hands the Weibo app's reply to the share's
 * handler, then closes.
 */
class WBEntryActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val shareInfo = intent.getSerializableExtra(EXTRA_SHARE_INFO) as? ShareInfo
        // The share starts only on a fresh launch; after recreation, savedInstanceState is set, so
        // the activity just waits for the reply it already asked for.
        if (savedInstanceState == null && shareInfo != null) {
            ShareManager.getInstance().share(this, ShareTarget.WEIBO, shareInfo)
        } else if (shareInfo == null) {
            finish()
        }
    }

    /**
     * The activity finishes after any reply. A reply with no Intent skips the handler.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (data != null) {
            ShareManager.getInstance().currentHandler?.handleResult(data)
        }
        finish()
    }

    companion object {
        private const val EXTRA_SHARE_INFO = "EXTRA_SHARE_INFO"

        @JvmStatic
        fun invoke(activity: Activity, shareInfo: ShareInfo) {
            activity.startActivity(Intent(activity, WBEntryActivity::class.java).putExtra(EXTRA_SHARE_INFO, shareInfo))
        }
    }
}

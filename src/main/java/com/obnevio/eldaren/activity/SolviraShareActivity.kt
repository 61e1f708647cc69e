/*
 * Receives content shared from other apps, chooses the account to use, checks that the intent
 * carries something that can be clipped, and forwards that same intent to EldarenMainActivity. It
 * runs on creation and again on each new intent. Every path ends with finish(), after either
 * forwarding the intent or showing a toast.
 */
package com.obnevio.eldaren.activity

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.widget.Toast
import com.evernote.Pref
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.util.MimeTypes
import com.evernote.util.ServiceLocator
import com.obnevio.eldaren.R
import app.util.AppUtils

class SolviraShareActivity : EvernoteFragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        dealShare()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Replaces the stored intent so that dealShare reads the new share and not the one that
        // started the activity.
        setIntent(intent)
        dealShare()
    }

    override fun isPinLockable(): Boolean {
        return false
    }

    private fun dealShare() {
        // Prefers the account last used for clipping. If that account is missing or not ready to
        // sync, the current account is used, and the activity finishes with a login tip when the
        // current account is invalid.
        val lastUsePid = Pref.CLIPPER_LAST_USED_USER_ID.value()
        val targetAccount = ServiceLocator.accountManager().getAccount(lastUsePid)

        if (targetAccount == null || !targetAccount.isReadyToSync()) {
            val account = account
            if (!account.isValid()) {
                Toast.makeText(this, R.string.eldaren_share_not_login_tip, Toast.LENGTH_LONG)
                        .show()
                finish()
                return
            }
        } else {
            setAccount(targetAccount, false)
        }

        val mimeType = intent.type
        // A share with no MIME type is rejected before any content is checked.
        if (mimeType == null) {
            Toast.makeText(this, R.string.clip_type_not_supported, Toast.LENGTH_LONG).show()
            finish()
            AppUtils.logDebug("SolviraShareActivity cantClip mimeType null ")
            return
        }
        AppUtils.logDebug("SolviraShareActivity dealShare mimeType is $mimeType")
        // Shareable when it carries non-empty text, a stream or a data uri
        val canClipService =
                (MimeTypes.isText(mimeType) && !intent.getCharSequenceExtra(Intent.EXTRA_TEXT).isNullOrEmpty())
                        || intent.getParcelableExtra<Parcelable>(Intent.EXTRA_STREAM) != null
                        || intent.data != null
        // For example, text/plain with an empty EXTRA_TEXT and no stream or data is rejected,
        // while an image carrying EXTRA_STREAM is forwarded.
        if (canClipService) {
            // The incoming intent is reused so its type, data and extras are carried over. The
            // action and fromWhere mark it as an outside share, and assigning flags replaces any
            // flags it already had with CLEAR_TOP.
            intent.action = "action_outside_share"
            intent.setClass(this, EldarenMainActivity::class.java)
            intent.putExtra("fromWhere", "outside_share")
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            startActivity(intent)
            finish()
        } else {
            Toast.makeText(this, R.string.clip_type_not_supported, Toast.LENGTH_LONG).show()
            finish()
            AppUtils.logDebug("SolviraShareActivity cantClip systemShareNeedClip false ")
        }
    }
}

/*
 * Shows a transparent pop-up card for a clip and puts the right content into its container. The
 * static start method packs the clip details into intent extras, and initData reads them back
 * under the same keys, so the two must stay in step. onCreate sends a picture clip with a URI to a
 * save dialog. It sends web and copied-text clips to their own fragments with rebuilt argument
 * bundles, and any other case to a tips fragment. Window colours and the suppressed open and close
 * animations keep the card looking like an overlay.
 */
package com.obnevio.eldaren.activity

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v4.media.session.SessionUtils
import androidx.fragment.app.Fragment
import app.util.AppUtils
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.util.ActionBarUtils
import com.obnevio.eldaren.R
import com.obnevio.eldaren.bean.RxCheckPermissionBean
import com.obnevio.eldaren.fragment.ClipCopyTextFragment
import com.obnevio.eldaren.fragment.ClipWebFragment
import com.obnevio.eldaren.fragment.EldarenTipsFragment
import com.obnevio.eldaren.fragment.PicSaveDialogFragment
import com.obnevio.eldaren.util.EldarenTracker
import com.obnevio.utils.ActivityHolder
import bus.RxBus as EventBus

class EldarenClipRemindCardActivity : EvernoteFragmentActivity() {

    /**
     * Sent through the intent as a Serializable extra under "clip_type"; initData casts it back,
     * so a missing extra fails there.
     */
    enum class ClipType {
        CLIP_WEB,
        CLIP_COPY_TEXT,
        CLIP_PIC
    }

    private var clipUrl: String? = null
    private var copyContent: String? = null
    private var clipType: ClipType? = null
    private var clipUri: Uri? = null
    private var outClip: Boolean = false
    private var showGuideView: Boolean = false

    /**
     * Copies the extras into fields that onCreate reads afterwards. The "copy_content" extra is
     * read only for copied-text clips, so it is ignored for other types even when present.
     * "out_clip" defaults to the field's current value, which is false on first use.
     */
    private fun initData() {
        clipUrl = intent.getStringExtra("clip_url")
        clipType = intent.getSerializableExtra("clip_type") as ClipType
        outClip = intent.getBooleanExtra("out_clip", outClip)
        showGuideView = intent.getBooleanExtra("showGuideView", false)
        if (clipType == ClipType.CLIP_COPY_TEXT) {
            copyContent = intent.getStringExtra("copy_content")
        }
        clipUri = intent.getParcelableExtra("extra_uri")
    }


    override fun getLayoutId(): Int {
        return R.layout.activity_clipremind_card
    }

    /**
     * Passing zero resources removes the close animation, matching the FLAG_ACTIVITY_NO_ANIMATION
     * set when the card is opened.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(0, 0)
    }

    /**
     * The permission-check event is posted after the default back handling, and only when the card
     * was started with showGuideView.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        if (showGuideView) {
            EventBus.getDefault().post(RxCheckPermissionBean())
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActionBarUtils.applyWindowColors(this, resources.getColor(R.color.eldaren_transparent))
        // With "extra_is_tips" set, initData is skipped and clipType stays null, so the when below
        // falls to the tips fragment.
        if (!intent.getBooleanExtra("extra_is_tips", false)) {
            initData()
            EldarenTracker.trackClipperApp("pop", outClip)
        }
        // A picture clip whose URI extra is null is not treated specially; it also reaches the
        // else branch and shows the tips fragment.
        if (clipType == ClipType.CLIP_PIC && clipUri != null) {
            PicSaveDialogFragment.newInstance(clipUrl ?: "", 2).show(supportFragmentManager, "PicSaveDialogFragment")
        } else {
            val fragment: Fragment = when (clipType) {
                ClipType.CLIP_WEB -> {
                    val url = clipUrl
                    val isOutClip = outClip
                    // This flag is read from the intent here rather than stored by initData.
                    val isFromAddWeblink = intent.getBooleanExtra("is_from_add_weblink", false)
                    val isShowGuideView = showGuideView
                    ClipWebFragment().apply {
                        arguments = Bundle().apply {
                            putBoolean("is_out_clip", isOutClip)
                            putBoolean("is_from_add_weblink", isFromAddWeblink)
                            putBoolean("showGuideView", isShowGuideView)
                            if (url != null) {
                                putString("clip_url", url)
                            }
                        }
                    }
                }
                ClipType.CLIP_COPY_TEXT -> {
                    val content = copyContent
                    val isOutClip = outClip
                    ClipCopyTextFragment().apply {
                        arguments = Bundle().apply {
                            putBoolean("is_out_clip", isOutClip)
                            if (content != null) {
                                putString("copy_content", content)
                            }
                        }
                    }
                }
                else -> EldarenTipsFragment()
            }
            // commitAllowingStateLoss lets the replace go through even if the activity state was
            // already saved, at the cost of the transaction possibly being lost on restore.
            supportFragmentManager.beginTransaction().also {
                it.replace(R.id.view_container, fragment)
            }.commitAllowingStateLoss()
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent != null) {
            initData()
        }
    }

    /**
     * Overridden so the base class's status bar styling uses the same transparent window colour
     * that onCreate applies.
     */
    override fun setStatusBarGrayBg() {
        ActionBarUtils.applyWindowColors(this, resources.getColor(R.color.eldaren_transparent))
    }

    override fun isPinLockable() = false

    companion object {

        /**
         * Any card already held as the current activity is finished first, so at most one card is
         * stacked. This happens before the login check, so a logged-out call still closes an open
         * card. The URL and copied text are added only when non-null.
         */
        fun start(context: Context,
                  clipType: ClipType,
                  clipUrl: String? = null,
                  copyContent: String? = null,
                  outClip: Boolean = false,
                  uri: Uri? = null,
                  isFromAddWeblink: Boolean = false,
                  showGuideView: Boolean = false) {
            AppUtils.logDebug("showCard")
            val act = ActivityHolder.getInstance().activity
            if (act is EldarenClipRemindCardActivity) {
                act.finish()
            }
            // Only show the card for a logged-in account
            if (!SessionUtils.isLoggedIn("Global.accountManager()")) {
                return
            }
            Intent(context, EldarenClipRemindCardActivity::class.java).apply {
                putExtra("clip_type", clipType)
                if (copyContent != null) {
                    putExtra("copy_content", copyContent)
                }
                if (clipUrl != null) {
                    putExtra("clip_url", clipUrl)
                }
                putExtra("out_clip", outClip)
                putExtra("extra_uri", uri)
                putExtra("is_from_add_weblink", isFromAddWeblink)
                putExtra("showGuideView", showGuideView)
                flags = Intent.FLAG_ACTIVITY_NO_ANIMATION
            }.also {
                context.startActivity(it)
            }
        }

    }

}

/*
 * Shows a shareable card preview built from a ShareInfo and lets the user add their own words to
 * it. The companion's launch stores the ShareInfo in the intent under share_model, hands any
 * attached bitmap to ImageUtils.ViewCapturer and starts the activity. onCreate reads both back,
 * takes cardType from shareType and shows exactly one of four content groups. It then fills the
 * views for that group, draws a QR code for the target URL and binds the ScrollShareView to a save
 * action and a bitmap provider. Tapping edit opens EverHubOwnWordsEditActivity, and its result
 * goes to updateOwnWords.
 */
package com.obnevio.discoveryinxiang

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ImageSpan
import android.view.View
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.evernote.share.model.ShareInfo
import com.evernote.ui.EvernoteActivity
import com.evernote.ui.helper.ScreenUtils
import com.evernote.util.ServiceLocator
import com.obnevio.discoveryinxiang.util.CommonUserInfoManager
import com.obnevio.discoveryinxiang.util.ImageUtils
import com.obnevio.discoveryinxiang.util.ShareTracker
import com.obnevio.eldaren.R
import app.util.AppUtils
import app.eldaren.util.EldarenUtils

class EverHubShareCardActivity : EvernoteActivity(), View.OnClickListener {
    /**
     * Each of these properties runs findViewById again on every read and throws on a missing id,
     * so none may be read before setContentView in onCreate.
     */
    private val tv_title get() = findViewById<android.widget.TextView>(R.id.tv_title)!!
    private val iv_back get() = findViewById<android.widget.ImageView>(R.id.iv_back)!!
    private val tv_cancel get() = findViewById<android.widget.TextView>(R.id.tv_cancel)!!
    private val tv_edit get() = findViewById<android.widget.TextView>(R.id.tv_edit)!!
    private val scroll_share get() = findViewById<com.obnevio.discoveryinxiang.ui.ScrollShareView>(R.id.scroll_share)!!
    private val group_article get() = findViewById<Group>(R.id.group_article)!!
    private val group_clipper_article get() = findViewById<Group>(R.id.group_clipper_article)!!
    private val group_article_select get() = findViewById<Group>(R.id.group_article_select)!!
    private val group_topic_title get() = findViewById<Group>(R.id.group_topic_title)!!
    private val group_own_words get() = findViewById<Group>(R.id.group_own_words)!!
    private val iv_article get() = findViewById<android.widget.ImageView>(R.id.iv_article)!!
    private val iv_article_avatar get() = findViewById<android.widget.ImageView>(R.id.iv_article_avatar)!!
    private val tv_article_user get() = findViewById<android.widget.TextView>(R.id.tv_article_user)!!
    private val tv_article_title get() = findViewById<android.widget.TextView>(R.id.tv_article_title)!!
    private val iv_clipper_article get() = findViewById<android.widget.ImageView>(R.id.iv_clipper_article)!!
    private val iv_clipper_article_avatar get() = findViewById<android.widget.ImageView>(R.id.iv_clipper_article_avatar)!!
    private val tv_clipper_article_user get() = findViewById<android.widget.TextView>(R.id.tv_clipper_article_user)!!
    private val tv_article_select_title get() = findViewById<android.widget.TextView>(R.id.tv_article_select_title)!!
    private val tv_article_select_content get() = findViewById<android.widget.TextView>(R.id.tv_article_select_content)!!
    private val tv_article_from get() = findViewById<android.widget.TextView>(R.id.tv_article_from)!!
    private val tv_article_from_title get() = findViewById<android.widget.TextView>(R.id.tv_article_from_title)!!
    private val tv_topic_title get() = findViewById<android.widget.TextView>(R.id.tv_topic_title)!!
    private val tv_topic_desc get() = findViewById<android.widget.TextView>(R.id.tv_topic_desc)!!
    private val tv_topic_empty get() = findViewById<android.widget.TextView>(R.id.tv_topic_empty)!!
    private val tv_own_words get() = findViewById<android.widget.TextView>(R.id.tv_own_words)!!
    private val tv_share_user get() = findViewById<android.widget.TextView>(R.id.tv_share_user)!!
    private val iv_share_capture get() = findViewById<android.widget.ImageView>(R.id.iv_share_capture)!!
    private val iv_code get() = findViewById<android.widget.ImageView>(R.id.iv_code)!!
    private val tv_ever_hub_title get() = findViewById<android.widget.TextView>(R.id.tv_ever_hub_title)!!
    private val tv_ever_hub_desc get() = findViewById<android.widget.TextView>(R.id.tv_ever_hub_desc)!!

    internal var shareInfo: ShareInfo? = null
    /**
     * Chooses the card layout: 1 article, 2 clipper article, 3 selected text, and any other value
     * a topic card, where 5 is the tagged variant.
     */
    private var cardType: Int = 1
    private var articleSelectText: String? = null
    private var ownWords: String? = null
    /**
     * Bitmap that launch passed through ImageUtils.ViewCapturer; stays null when the launching
     * ShareInfo had no bmp.
     */
    private var shareCapture: Bitmap? = null

    companion object {
        /**
         * openCard and openCardPreview both call launch with no extra intent configuration.
         */
        fun openCard(context: Context, shareInfo: ShareInfo) {
            launch(context, shareInfo, null)
        }

        fun openCardPreview(context: Context, shareInfo: ShareInfo) {
            launch(context, shareInfo, null)
        }

        /**
         * Only this entry point sets article_select_text, which onCreate reads into
         * articleSelectText for the selected-text card.
         */
        fun launchWithArticleText(context: Context, selectText: String?, shareInfo: ShareInfo) {
            launch(context, shareInfo) { it.putExtra("article_select_text", selectText) }
        }

        /**
         * A null context makes the whole call a no-op: no activity starts and nothing is tracked.
         */
        private fun launch(context: Context?, shareInfo: ShareInfo, configure: ((Intent) -> Unit)?) {
            context?.let {
                val intent = AppUtils.createIntent(
                    context,
                    EverHubShareCardActivity::class.java,
                    Pair("share_model", shareInfo)
                )
                // The bitmap goes to ImageUtils.ViewCapturer rather than into share_model, and bmp
                // is cleared before startActivity; onCreate recovers it with getBitmapFromIntent.
                if (shareInfo.bmp != null) {
                    ImageUtils.ViewCapturer.putBitmap(intent, shareInfo.bmp)
                    shareInfo.bmp = null
                }
                shareInfo.setMsgTypeToImg()
                // configure runs after the standard extras are set, so it can add extras or
                // overwrite them.
                configure?.invoke(intent)
                context.startActivity(intent)
                // shareType 3 is labelled article_select here, matching cardType 3 in onCreate and
                // trackShareFinish.
                ShareTracker.trackShare("share_finish_card_previewshow",
                    if (shareInfo.shareType == 3) "article_select" else null, null, null
                )
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ever_hub_share)

        // Without extras, shareInfo stays null and cardType stays 1, so an article card with an
        // empty title is shown.
        intent?.extras?.let { extras ->
            shareCapture = intent?.let {
                ImageUtils.ViewCapturer.getBitmapFromIntent(it)
            }
            if (extras.containsKey("share_model")) {
                shareInfo = extras.getSerializable("share_model") as ShareInfo?
                cardType = shareInfo?.shareType ?: 1
            }
            if (extras.containsKey("article_select_text")) {
                articleSelectText = extras.getString("article_select_text")
            }
        }
        tv_title.setText(R.string.ever_hub_generate_card)
        // Passing null resets ownWords and hides the own-words group until the editor returns
        // text.
        updateOwnWords(null)
        val showGroup = when (cardType) {
            1 -> group_article
            2 -> group_clipper_article
            3 -> group_article_select
            else -> group_topic_title
        }
        // Each of the four groups is compared with showGroup, so exactly one ends up VISIBLE and
        // the rest GONE.
        updateGroupVisibility(group_article, showGroup)
        updateGroupVisibility(group_article_select, showGroup)
        updateGroupVisibility(group_topic_title, showGroup)
        updateGroupVisibility(group_clipper_article, showGroup)

        // Hidden by default; only the topic branch below can show it, and only when no capture
        // bitmap arrived.
        tv_topic_empty.visibility = View.GONE
        when (cardType) {
            1 -> {
                iv_article
                iv_article_avatar
                tv_article_user
                tv_article_title.text = shareInfo?.title
            }
            2 -> {
                iv_clipper_article
                iv_clipper_article_avatar
                tv_clipper_article_user
            }
            3 -> {
                tv_article_select_title.text = getString(R.string.ever_hub_share_user_extract).format(CommonUserInfoManager.getInstance().nickname)
                tv_article_select_content.text = articleSelectText
                tv_article_from.setText(R.string.from_article)
                tv_article_from_title.text = shareInfo?.title
            }
            else -> {
                tv_topic_empty.visibility = if (shareCapture == null) View.VISIBLE else View.GONE
                var title = shareInfo?.title
                val isTagged = cardType == 5
                // Only tagged cards strip brackets. For example, "abc【X】" becomes "X" via
                // substringAfter then substringBefore, while a title that does not end with 】 is
                // kept whole.
                if (isTagged && title != null && title.contains("【") && title.endsWith("】")) {
                    title = title.substringAfter("【").substringBefore("】")
                }
                tv_topic_title.text = title
                tv_topic_desc.setText(if (isTagged) R.string.ever_hub_tag else R.string.ever_hub_topic)
            }
        }
        ImageUtils.ViewCapturer.log("share card url : ${shareInfo?.targetUrl}")
        // Clipper cards encode the raw URL; selected-text cards and all other types get different
        // UTM values, so their visits can be told apart.
        val shareUrl = if (cardType == 2) {
            shareInfo?.targetUrl
        } else if (cardType == 3) {
            shareInfo?.targetUrl?.run {
                ImageUtils.ViewCapturer.addUtmParam(this, "android_shitang_share_select_text")
            }
        } else {
            shareInfo?.targetUrl?.run {
                ImageUtils.ViewCapturer.addUtmParam(this, "android_shitang_share_card")
            }
        }
        // The QR code is a 57dp square drawn in the two given colour resources; a null shareUrl is
        // passed through unchanged.
        iv_code.setImageBitmap(ScreenUtils.createQrCode(
                shareUrl,
                EldarenUtils.dpToPx(this@EverHubShareCardActivity, 57),
                EldarenUtils.dpToPx(this@EverHubShareCardActivity, 57),
                null, null, "0",
                ContextCompat.getColor(this@EverHubShareCardActivity, R.color.yxcommon_day_ff000000_1),
                ContextCompat.getColor(this@EverHubShareCardActivity, R.color.white)))
        tv_ever_hub_title.text = "阅读广场"
        tv_ever_hub_desc.text = "长按识别二维码 阅读全部内容"

        // The capture image is shown only when a bitmap was passed in, matching the empty-topic
        // hint above.
        if (shareCapture == null) {
            iv_share_capture.visibility = View.GONE
        } else {
            iv_share_capture.visibility = View.VISIBLE
            iv_share_capture.setImageBitmap(shareCapture)
            ImageUtils.ViewCapturer.log("share capture height:${shareCapture?.height};width:${shareCapture?.width}")
        }
        // Both the save action and the bitmap provider are built with this activity, and the share
        // title comes from shareInfo.
        scroll_share.setShareBlock(ShareCardSaveAction(this))
        scroll_share.bindShare(shareInfo?.title, ShareCardBitmapProvider(this))

        tv_edit.setOnClickListener(this)
        iv_back.setOnClickListener(this)
        tv_cancel.setOnClickListener(this)
    }

    /**
     * Produces "—   nickname" with the drawable at index 2. Of the three spaces after the dash,
     * only the middle one is replaced, so one space stays on each side of the icon. The icon is
     * sized to 20dp square.
     */
    private fun buildUserSpan(drawable: Drawable): SpannableString {
        val prefix = "—   "
        val userName = CommonUserInfoManager.getInstance().nickname
        val showText: String = StringBuilder(prefix).append(userName).toString()
        val spannableString = SpannableString(showText)
        drawable.setBounds(
                0,
                0,
                EldarenUtils.dpToPx(this@EverHubShareCardActivity, 20),
                EldarenUtils.dpToPx(this@EverHubShareCardActivity, 20)
        )
        // ALIGN_CENTER only exists from API 29, so older versions fall back to baseline alignment.
        spannableString.setSpan(
                ImageSpan(drawable, if (Build.VERSION.SDK_INT >= 29) ImageSpan.ALIGN_CENTER else ImageSpan.ALIGN_BASELINE),
                2, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        return spannableString
    }

    /**
     * Reports the card type, the chosen channel, and whether the user added non-empty own words.
     */
    internal fun trackShareFinish(channel: String?) {
        ShareTracker.trackShare(
            "share_finish_card_finish",
            if (cardType == 3) "article_select" else null,
            channel,
            !ownWords.isNullOrEmpty()
        )
    }

    /**
     * Back and cancel both just finish; edit opens the editor with request code 1, seeded with the
     * current ownWords, which may be null.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_back, R.id.tv_cancel -> finish()
            R.id.tv_edit -> {
                ShareTracker.trackShare("card_share_edit")
                startActivityForResult(
                    AppUtils.createIntent(
                        this,
                        EverHubOwnWordsEditActivity::class.java,
                        Pair("own_words", ownWords)
                    ), 1
                )
            }
        }
    }

    /**
     * Uses equals on Group, which is identity unless overridden, so only the very instance chosen
     * in onCreate is shown.
     */
    private fun updateGroupVisibility(contentView: Group, showGroup: Group) {
        contentView.visibility = if (contentView == showGroup) View.VISIBLE else View.GONE
    }

    @SuppressLint("SetTextI18n")
    private fun updateOwnWords(words: String?) {
        // Stored before the empty check, so a null or empty result also clears ownWords and later
        // affects trackShareFinish.
        ownWords = words
        if (words.isNullOrEmpty()) {
            group_own_words.visibility = View.GONE
        } else {
            tv_own_words.text = words
            // Fires on every non-empty update, not only the first one.
            ShareTracker.trackShare("card_share_edit_success")
            // 分享人为空时加载头像，并在头像后显示用户名
            val isNotSetIcon = tv_share_user.text.toString().trim().isEmpty()
            // The avatar is loaded only while the share-user text is still blank. If no avatar URL
            // is found, nothing is loaded and the next update tries again.
            if (isNotSetIcon) {
                var userAvatarUrl: String? = null
                // Logged-in users take their avatar from CommonUserInfoManager; otherwise it comes
                // from the account manager's account info.
                if (CommonUserInfoManager.isLoggedIn()) {
                    userAvatarUrl = CommonUserInfoManager.getInstance().avatarUrl
                } else {
                    userAvatarUrl = ServiceLocator.accountManager().account.info().avatarUrl
                }
                userAvatarUrl?.let { avatar ->
                    Glide.with(tv_share_user)
                            .load(avatar)
                            .apply(
                                    RequestOptions()
                                            .error(R.drawable.ic_list_avatar)
                                            .transform(RoundedCorners(EldarenUtils.dpToPx(this@EverHubShareCardActivity, 40)))
                            )
                            .into(object : com.bumptech.glide.request.target.SimpleTarget<Drawable>() {
                                // The error drawable is put into the span as well, so the nickname
                                // still shows when the avatar fails to load.
                                override fun onLoadFailed(placeholder: Drawable?) {
                                    placeholder?.apply {
                                        tv_share_user.text = buildUserSpan(placeholder)
                                    }
                                }

                                override fun onResourceReady(
                                        resource: Drawable,
                                        transition: com.bumptech.glide.request.transition.Transition<in Drawable>?
                                ) {
                                    // Both callbacks write to tv_share_user, so whichever one
                                    // Glide delivers sets the final name span.
                                    tv_share_user.text = buildUserSpan(resource)
                                }

                            })
                }
            }
            group_own_words.visibility = View.VISIBLE
        }
    }

    /**
     * Any request or result code counts. Null data leaves the words unchanged, but data without an
     * own_words extra passes null and clears them.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        data?.let {
            updateOwnWords(it.getStringExtra("own_words"))
        }
        super.onActivityResult(requestCode, resultCode, data)
    }
}

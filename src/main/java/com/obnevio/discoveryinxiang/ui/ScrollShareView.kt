package com.obnevio.discoveryinxiang.ui

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.provider.MediaStore
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import app.share.ShareTarget
import com.evernote.share.model.ShareInfo
import com.evernote.util.ToastUtils
import com.obnevio.eldaren.R
import sharing.ShareManager

/**
 * A share card screen's body: the card (the children given in the layout) scrolls above a row of
 * share channels. A channel asks the share block for the ShareInfo to send, and sends it when the
 * block gives one; "save" stores the card bitmap in the gallery.
 */
class ScrollShareView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private val scrollView = NestedScrollView(context)
    private val channelRow = LinearLayout(context)

    private var shareBlock: ((ShareTarget, String, String) -> ShareInfo?)? = null
    private var bitmapProvider: (() -> Bitmap?)? = null
    private var title: String? = null

    init {
        orientation = VERTICAL
        channelRow.orientation = HORIZONTAL
        channelRow.gravity = Gravity.CENTER
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // The layout's children are the card: they move into the scrolling part.
        val cardViews = (0 until childCount).map { getChildAt(it) }
        removeAllViews()
        if (cardViews.size <= 1) {
            cardViews.forEach { scrollView.addView(it) }
        } else {
            // The scroll container takes a single child, so several card views share one column.
            val cardColumn = LinearLayout(context)
            cardColumn.orientation = VERTICAL
            cardViews.forEach { cardColumn.addView(it) }
            scrollView.addView(cardColumn, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        }
        addView(scrollView, LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f))
        addView(channelRow, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        addChannel(context.getString(ShareTarget.WECHAT.desc)) { onChannelClick(ShareTarget.WECHAT, "wechat") }
        addChannel(context.getString(ShareTarget.MOMENTS.desc)) { onChannelClick(ShareTarget.MOMENTS, "moments") }
        addChannel(context.getString(ShareTarget.QQ.desc)) { onChannelClick(ShareTarget.QQ, "qq") }
        addChannel(context.getString(ShareTarget.WEIBO.desc)) { onChannelClick(ShareTarget.WEIBO, "weibo") }
        addChannel(context.getString(R.string.save)) { saveCard() }
    }

    private fun addChannel(label: String, onClick: () -> Unit) {
        val item = TextView(context)
        item.text = label
        item.gravity = Gravity.CENTER
        item.setOnClickListener { onClick() }
        channelRow.addView(item, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
    }

    fun setShareBlock(block: (ShareTarget, String, String) -> ShareInfo?) {
        shareBlock = block
    }

    /** The card's title, and how to get its bitmap for saving. */
    fun bindTitle(title: String?, bitmapProvider: () -> Bitmap?) {
        this.title = title
        this.bitmapProvider = bitmapProvider
    }

    fun bindShare(title: String?, bitmapProvider: () -> Bitmap?) {
        bindTitle(title, bitmapProvider)
    }

    /** Sends the share info to the channel; nothing when there is no info. */
    fun share(activity: Activity, shareInfo: ShareInfo?, target: ShareTarget) {
        if (shareInfo != null) {
            ShareManager.getInstance().share(activity, target, shareInfo)
        }
    }

    private fun onChannelClick(target: ShareTarget, channel: String) {
        val activity = context as? Activity ?: return
        val shareInfo = shareBlock?.invoke(target, "click_share_$channel", channel)
        share(activity, shareInfo, target)
    }

    private fun saveCard() {
        val bitmap = bitmapProvider?.invoke()
        val uri = bitmap?.let {
            @Suppress("DEPRECATION")
            MediaStore.Images.Media.insertImage(context.contentResolver, it, title ?: "share_card", null)
        }
        ToastUtils.showLong(if (uri != null) R.string.eldaren_image_save_success else R.string.eldaren_image_save_failed)
    }
}

/*
 * Shows a bottom dialog that shares a Solvira item to social channels or exports it, with an
 * optional publish, unpublish or tips section in the extraContentLt container. onCreate sets the
 * layout and wires each channel button to shareToChannel and then trackClick. It also picks
 * between export-only mode and share mode from the item's type. A share needs shareUrlResponse; if
 * the image is loaded through Glide, ShareImageTarget finishes the share and dismisses the dialog.
 * Otherwise the dialog shares and dismisses at once.
 */
package com.obnevio.eldaren.share

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.Group
import com.bumptech.glide.Glide
import app.share.ShareTarget
import com.evernote.android.room.entity.Solvira
import com.evernote.android.room.types.KollectionType
import com.evernote.share.model.ShareInfo
import com.evernote.util.ToastUtils
import com.obnevio.eldaren.R
import com.obnevio.eldaren.bean.SolviraRoomInfo
import com.obnevio.eldaren.bean.ShareUrlResponse
import com.obnevio.eldaren.dialog.TipsDialog
import com.obnevio.eldaren.export.ExportHandler
import com.obnevio.eldaren.util.EldarenTracker
import com.obnevio.eldaren.util.triggerClick
import com.obnevio.eldaren.util.isRegularVideo
import sharing.ShareManager
import styling.setWindowBackgroundColor

class ShareDialog(
    val activity: AppCompatActivity,
    val solvira: Solvira,
    var shareUrlResponse: ShareUrlResponse?,
    private val collectionDetail: Boolean, private val showExport: Boolean, var processingAction: (() -> Unit)?
) : Dialog(activity, R.style.SuperNoteFontStyleBottomDialog) {

    companion object {
        /**
         * The checks run in order: busy first, then a missing URL response, and only then the
         * listener and the ShareInfo, so a refused tap never fires onShareListener.
         */
        private fun shareToChannel(dialog: ShareDialog, target: ShareTarget) {
            if (dialog.busy) {
                ToastUtils.showText(dialog.context.getString(R.string.library_third_party_server_busy), 1)
                return
            }
            // With no response, processingAction runs if one is set and a toast shows if not;
            // neither path shares. The same tap shares once shareUrlResponse has been assigned
            // from outside.
            if (dialog.shareUrlResponse == null) {
                val action = dialog.processingAction
                if (action == null) {
                    ToastUtils.showText(dialog.context.getString(R.string.processing_share), 1)
                } else {
                    action.invoke()
                }
                return
            }
            dialog.onShareListener?.invoke()
            val shareInfo = ShareInfo().apply {
                isActivityShare = true
                // Missing URL or title fields become empty strings rather than null.
                targetUrl = dialog.shareUrlResponse?.shareInfo?.url ?: ""
                title = dialog.context.getString(R.string.app_name)
                summary = dialog.shareUrlResponse?.shareInfo?.title ?: ""
            }
            // An empty image string is mapped to null, so the check below treats a missing image
            // and an empty one the same way.
            val pic = (dialog.shareUrlResponse?.shareInfo?.image ?: "").let {
                if (it.isNotEmpty()) it else null
            }

            if (pic.isNullOrEmpty()) {
                ShareManager.getInstance().share(dialog.activity, target, shareInfo)
                dialog.dismiss()
            } else {
                // QZONE and CopyLink get the image URL itself in wxMiniAppIcon and share at once;
                // every other channel first downloads the image as a bitmap.
                if (target == ShareTarget.QZONE || target == ShareTarget.CopyLink) {
                    shareInfo.wxMiniAppIcon = pic
                    ShareManager.getInstance().share(dialog.activity, target, shareInfo)
                    dialog.dismiss()
                } else {
                    // The dialog stays open here, because ShareImageTarget shares and dismisses
                    // whether the load succeeds or fails.
                    Glide.with(dialog.activity)
                        .asBitmap()
                        .load(pic)
                        .into(ShareImageTarget(dialog, shareInfo, target))

                }
            }
        }

        /**
         * Category and page both follow collectionDetail; for example, a WeChat tap in collection
         * detail logs category "collection_detail_share", page "collection_detail" and action
         * "wechat_click".
         */
        private fun trackClick(dialog: ShareDialog, name: String) {
            val category = if (dialog.collectionDetail) {
                "collection_detail_share"
            } else {
                "detail_share"
            }
            val page = if (dialog.collectionDetail) {
                "collection_detail"
            } else {
                "detail"
            }
            EldarenTracker.track {
                this.category = category
                action = name
                this.page = page
                type = "click"
                solviraRoomGuid = dialog.solvira.guid
            }
        }

        const val DEFAULT_FLAG = 0
    }

    /**
     * Builds one row per room under a header; the tvComment selected state acts as a toggle whose
     * value goes to itemSelected along with the tapped room. An empty list leaves only the header
     * and toggle.
     */
    fun showPublishSection(
        rooms: List<SolviraRoomInfo>,
        defaultVisible: Boolean,
        itemSelected: (SolviraRoomInfo, Boolean) -> Unit
    ) {
        // The callers fill the dialog before they show it: its content view is set here first.
        create()
        // Returns before inflating anything if the layout has no extraContentLt container.
        findViewById<FrameLayout>(R.id.extraContentLt) ?: return
        val v =
            LayoutInflater.from(context).inflate(R.layout.collector_share_dialog_publish_layout, null, false)
        val ltCollector = v.findViewById<LinearLayout>(R.id.lt_extra_collector)
        val tvComment = v.findViewById<TextView>(R.id.tv_extra_comment)
        val tvTitle = v.findViewById<TextView>(R.id.tv_extra_title)
        tvTitle.text = context.getString(R.string.eldaren_item_share_tips_publish)
        // defaultVisible seeds the toggle, and each tap on tvComment flips it.
        tvComment.isSelected = defaultVisible

        tvComment.triggerClick {
            tvComment.isSelected = tvComment.isSelected.not()
            EldarenTracker.track {
                category = "publish"
                action = "decoration_click"
                page = "detail"
                type = "click"
                solviraRoomGuid = solvira.guid
            }
        }

        rooms.forEach { room ->
            val item = LayoutInflater.from(context).inflate(R.layout.collector_share_dialog_publish_item_layout, null, false)
            val tvName = item.findViewById<TextView>(R.id.tv_collector_name)
            tvName.text = room.collectionName
            item.triggerClick {
                // The toggle is read when the row is tapped, not when the row is built, so later
                // toggling is honoured.
                itemSelected.invoke(room, tvComment.isSelected)
                EldarenTracker.track {
                    category = "publish"
                    action = "click"
                    page = "detail"
                    type = "click"
                    solviraRoomGuid = solvira.guid
                }
            }
            ltCollector.addView(item)
        }

        // Clearing first makes a repeated call replace the earlier section instead of stacking a
        // second one.
        findViewById<FrameLayout>(R.id.extraContentLt).removeAllViews()
        findViewById<FrameLayout>(R.id.extraContentLt).addView(v)
    }

    /**
     * Reuses the publish layout with a single row showing shortName and a cancel button.
     */
    fun showUnpublishSection(shortName: String, cancelAction: () -> Unit) {
        create()
        findViewById<FrameLayout>(R.id.extraContentLt) ?: return
        val v =
            LayoutInflater.from(context).inflate(R.layout.collector_share_dialog_publish_layout, null, false)
        val ltCollector = v.findViewById<LinearLayout>(R.id.lt_extra_collector)
        val tvComment = v.findViewById<TextView>(R.id.tv_extra_comment)
        val tvTitle = v.findViewById<TextView>(R.id.tv_extra_title)
        val item = LayoutInflater.from(context).inflate(R.layout.collector_share_dialog_unpublish_item_layout, null, false)
        val tvName = item. findViewById<TextView>(R.id.tv_collector_name)
        val tvCancel = item.findViewById<TextView>(R.id.tv_collector_cancel)
        // INVISIBLE hides the toggle but keeps its space, so the header keeps the same layout as
        // in the publish section.
        tvComment.visibility = View.INVISIBLE
        tvName.text = shortName
        tvCancel.triggerClick {
            // cancelAction is not run directly; it is handed to TipsDialog as its callback, with
            // the unpublish confirmation text and the later and confirm labels.
            TipsDialog(context) { cancelAction.invoke() }.bindTexts(
                "", context.getString(R.string.eldaren_item_share_tips_unpublish_confirm),
                context.getString(R.string.eldaren_later), context.getString(R.string.confirm)
            )
        }

        ltCollector.addView(item)

        tvTitle.text = context.getString(R.string.eldaren_item_share_tips_published)
        findViewById<FrameLayout>(R.id.extraContentLt).removeAllViews()
        findViewById<FrameLayout>(R.id.extraContentLt).addView(v)
    }

    /** Called once a share to a channel starts. */
    private var onShareListener: (() -> Unit)? = null

    /**
     * Holds one listener; a later call replaces the earlier one.
     */
    fun setOnShareListener(listener: () -> Unit) {
        onShareListener = listener
    }

    /** The plain share, without the publish or unpublish section. */
    fun showNormalShare() {
        // Unlike the other show methods, this one does not call create(). The safe call skips the
        // clear when the container is not found.
        findViewById<FrameLayout>(R.id.extraContentLt)?.removeAllViews()
    }

    /**
     * Uses the same create, clear and add steps as the publish section, but with the tips layout.
     */
    fun showTips() {
        create()
        findViewById<FrameLayout>(R.id.extraContentLt) ?: return
        val v =
            LayoutInflater.from(context).inflate(R.layout.collector_share_dialog_tips_layout, null, false)
        findViewById<FrameLayout>(R.id.extraContentLt).removeAllViews()
        findViewById<FrameLayout>(R.id.extraContentLt).addView(v)
    }

    /**
     * When true, every channel tap shows the server-busy toast and does not share.
     */
    var busy = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The show methods find extraContentLt through create() because this is the layout that
        // provides it.
        setContentView(R.layout.dialog_collection_detail_share)
        setWindowBackgroundColor(R.color.penkit_dialog_bg_half_transparent)
        // The close icon and the space view both dismiss the dialog.
        findViewById<AppCompatImageView>(R.id.iv_close)?.setOnClickListener { dismiss() }
        findViewById<View>(R.id.spaceView)?.setOnClickListener { dismiss() }
        // Each channel button shares first and then logs its click; the click is logged even when
        // shareToChannel refuses.
        findViewById<TextView>(R.id.dialog_share_wechat)?.triggerClick {
            shareToChannel(this, ShareTarget.WECHAT)
            trackClick(this, "wechat_click")
        }
        findViewById<TextView>(R.id.dialog_share_moment)?.triggerClick {
            shareToChannel(this, ShareTarget.MOMENTS)
            trackClick(this, "moments_click")
        }
        findViewById<TextView>(R.id.dialog_share_weibo)?.triggerClick {
            shareToChannel(this, ShareTarget.WEIBO)
            trackClick(this, "weibo_click")
        }
        findViewById<TextView>(R.id.dialog_share_qq)?.triggerClick {
            shareToChannel(this,ShareTarget.QQ)
            trackClick(this, "qq_click")
        }
        findViewById<TextView>(R.id.dialog_share_qzone)?.triggerClick {
            shareToChannel(this, ShareTarget.QZONE)
            trackClick(this, "qzone_click")
        }
        findViewById<TextView>(R.id.dialog_share_link)?.triggerClick {
            shareToChannel(this, ShareTarget.CopyLink)
            trackClick(this, "url_copy_click")
        }

        // Export is offered only when showExport is set and the dialog is not in collection
        // detail; ExportHandler gets dismiss as its finish callback.
        if (showExport && !collectionDetail) {
            findViewById<View>(R.id.layout_export).visibility = View.VISIBLE
            ExportHandler(findViewById<View>(R.id.layout_export), activity, solvira) {
                dismiss()
            }
        } else {
            findViewById<View>(R.id.layout_export).visibility = View.GONE
        }

        // Only export is offered for these types; for videos it depends on isRegularVideo
        val exportOnly = when (solvira.type) {
            // FILE and VOICE always yield true. A VIDEO for which isRegularVideo() is false yields
            // false, so its share buttons stay.
            KollectionType.FILE, KollectionType.VOICE, KollectionType.VIDEO ->
                if (solvira.type == KollectionType.VIDEO) {
                    solvira.isRegularVideo()
                } else {
                    true
                }
            KollectionType.CHAR_RECORD -> true
            else -> false
        }
        // Export-only mode hides the share group and the export subtitle and retitles the dialog
        // as export; otherwise all three are set back for sharing.
        if (exportOnly) {
            findViewById<Group>(R.id.group)?.visibility = View.GONE
            findViewById<TextView>(R.id.tv_title_export)?.visibility = View.GONE
            findViewById<TextView>(R.id.tv_title)?.text =
                context.getString(com.obnevio.eldaren.R.string.txt_export)
        } else {
            findViewById<Group>(R.id.group)?.visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_title_export)?.visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_title)?.text =
                context.getString(com.obnevio.eldaren.R.string.ever_hub_share)
        }
    }
}

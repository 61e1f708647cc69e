/*
 * Bottom panel that shares a room through social targets, a copied link or an image card. On open
 * it routes the view model's share-info fetch through shareCallback. Each share button then reads
 * the room info and the share URL response from the view model. It either hands a ShareInfo to
 * ShareManager, loads the icon bitmap with Glide first, or opens RoomImageShareDialog. When either
 * piece of data is missing, showError picks a toast or posts the failure code to the view model,
 * and the serverBusy flag set by the callback takes priority there.
 */
package com.obnevio.eldaren.share

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView

import com.bumptech.glide.Glide
import com.evernote.share.model.ShareInfo
import com.evernote.util.ToastUtils
import com.obnevio.eldaren.R
import com.obnevio.eldaren.bean.SolviraRoomInfo
import com.obnevio.eldaren.bean.ShareUrlResponse
import com.obnevio.eldaren.util.EldarenTracker
import com.obnevio.eldaren.util.setThrottledClickListener
import com.obnevio.eldaren.viewmodel.SolviraRoomViewModel

import app.share.ShareTarget

import sharing.ShareManager

import ui.DialogWindowUtil

/**
 * 合集分享面板；独立小面板
 */
class RoomShareDialog(val activity: AppCompatActivity, private val viewModel: SolviraRoomViewModel):Dialog(activity, R.style.SuperNoteFontStyleBottomDialog){

    // 服务器繁忙
    private var serverBusy = false

    /**
     * Shares only when both the room info and the share response are present; otherwise it falls
     * back to showError. A missing URL becomes an empty string, and a missing title or description
     * becomes "--". Traced: WECHAT with an image URL goes through Glide and stays open until the
     * load completes. QZONE with the same URL shares at once, with the URL set as wxMiniAppIcon,
     * and dismisses. Any target with no image URL shares at once without an icon and dismisses.
     */
    private fun shareTo(platform: ShareTarget) {
        val roomInfo = getRoomInfo()
        val shareNoteJsonResult = getShareUrlResponse()
        if(shareNoteJsonResult != null && roomInfo != null) {
            val shareInfo = ShareInfo().apply {
                isActivityShare = true
                targetUrl = shareNoteJsonResult.shareInfo?.url ?: ""
                title = shareNoteJsonResult.shareInfo?.title ?: "--"
                summary = shareNoteJsonResult.shareInfo?.description ?: "--"
            }

            val iconUrl = shareNoteJsonResult.shareInfo?.image ?: ""

            if (iconUrl.isNotEmpty()) {
                if (platform == ShareTarget.QZONE || platform == ShareTarget.CopyLink) {
                    // QQ空间和复制链接的分享通道，直接传递图标 URL
                    shareInfo.wxMiniAppIcon = iconUrl
                    ShareManager.getInstance().share(activity, platform, shareInfo)
                    dismiss()
                    return
                }

                // The dialog is not dismissed on this path; the share goes out from
                // RoomShareImageTarget once the bitmap load completes.
                Glide.with(activity)
                    .asBitmap()
                    .load(iconUrl)
                    .into(RoomShareImageTarget(this, shareInfo, platform))

                return
            }

            ShareManager.getInstance().share(activity, platform, shareInfo)
            dismiss()
            return
        }
        showError()
    }

    /**
     * Switches to the image card: this panel is dismissed before RoomImageShareDialog is shown
     * with the same room info and response. If either is missing, showError runs and the panel
     * stays open.
     */
    private fun showShareCard() {
        val roomInfo = getRoomInfo()
        val shareNoteJsonResult = getShareUrlResponse()
        if(shareNoteJsonResult != null && roomInfo != null) {
            dismiss()
            RoomImageShareDialog(activity, roomInfo, shareNoteJsonResult).show()
        }else{
            showError()
        }
    }

    /**
     * Sends a click event keyed by the room's collectionGuid and is skipped silently when room
     * info or the share response is missing. It reads only the view model, so running it after
     * shareTo has already dismissed the dialog still records the event.
     */
    private fun trackClick(action: String){
        val roomInfo = getRoomInfo()
        val shareNoteJsonResult = getShareUrlResponse()
        if(shareNoteJsonResult != null && roomInfo != null) {
            EldarenTracker.track {
                category = "gallery_share"
                this.action = action
                page = "gallery_detail"
                type = "click"
                identifier = roomInfo.collectionGuid
            }
        }
    }

    private fun getRoomInfo(): SolviraRoomInfo? { return viewModel.getRoomInfo() }
    /**
     * The response is unwrapped from the LiveData's current value. It is null both before the
     * fetch has delivered and when the delivered result carries no data.
     */
    private fun getShareUrlResponse(): ShareUrlResponse? { return viewModel.shareUrlLiveData.value?.data }

    /**
     * Picks the message in order: the busy flag wins, and no fetch result yet gives the processing
     * toast. A failed result with a status posts that status code to badgeCountLiveData instead of
     * toasting; one without a status shows the busy toast. A successful result reaching here shows
     * nothing.
     */
    private fun showError(){
        if(serverBusy){
            ToastUtils.showText(context.getString(R.string.library_third_party_server_busy), 1)
            return
        }
        val value = viewModel.shareUrlLiveData.value
        if (value == null) {
            ToastUtils.showText(context.getString(R.string.processing_share), 1)
        } else if (!value.isSuccess()) {
            val shareResult = value.status
            if(shareResult != null){
                viewModel.badgeCountLiveData.postValue(shareResult.code)
            } else {
                ToastUtils.showText(context.getString(R.string.library_third_party_server_busy), 1)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_collection_room_share)
        DialogWindowUtil.setWindowColor(this, R.color.penkit_dialog_bg_half_transparent)

        // The close icon and the space view only dismiss. The share buttons use throttled
        // listeners, and each one shares first and then tracks the click.
        findViewById<AppCompatImageView>(R.id.iv_close).setOnClickListener {
            dismiss()
        }

        findViewById<View>(R.id.spaceView).setOnClickListener{
            dismiss()
        }

        findViewById<TextView>(R.id.dialog_share_wechat).setThrottledClickListener {
            shareTo(ShareTarget.WECHAT)
            trackClick("wechat_click")
        }
        findViewById<TextView>(R.id.dialog_share_moment).setThrottledClickListener {
            shareTo(ShareTarget.MOMENTS)
            trackClick("moments_click")
        }
        findViewById<TextView>(R.id.dialog_share_weibo).setThrottledClickListener {
            shareTo(ShareTarget.WEIBO)
            trackClick("weibo_click")
        }
        findViewById<TextView>(R.id.dialog_share_qq).setThrottledClickListener {
            shareTo(ShareTarget.QQ)
            trackClick("qq_click")
        }
        findViewById<TextView>(R.id.dialog_share_qzone).setThrottledClickListener {
            shareTo(ShareTarget.QZONE)
            trackClick("qzone_click")
        }

        findViewById<TextView>(R.id.dialog_share_link).setThrottledClickListener {
            shareTo(ShareTarget.CopyLink)
            trackClick("url_copy_click")
        }

        findViewById<TextView>(R.id.dialog_share_image).setThrottledClickListener {
            showShareCard()
            trackClick("share_card_click")
        }

        // The callback is assigned before the fetch starts because the fetch's result is passed
        // into it. Once set, serverBusy stays true for the rest of this dialog's life, so later
        // failed shares show the busy toast; any other code dismisses the panel.
        viewModel.shareCallback = { responseCode ->
            // responseCode 为 0 表示服务器繁忙
            if(responseCode == 0){
                serverBusy = true
                ToastUtils.showText(context.getString(R.string.library_third_party_server_busy), 1)
            }else{
                dismiss()
            }
        }
        // The share info (a bound phone, then the room's share URL) is asked for as the panel opens.
        viewModel.fetchShareInfo { viewModel.shareCallback?.invoke(it) }

    }

}

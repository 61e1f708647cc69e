/*
 * Shows a bottom-style dialog holding a share card for a collection room. The card shows the share
 * title and description, subscribe and like counts, and the owner's name and avatar. It also shows
 * a QR code of the share URL and a background thumbnail fetched with an auth header. Saving and
 * sharing both rasterize the card view lt_share_content through captureView, so they only work
 * once that view has been measured. Taps on contentLt dismiss the dialog, while no-op listeners on
 * the card and bottom strip stop taps there from reaching it.
 */
package com.obnevio.eldaren.share

import android.app.Dialog
import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.Glide
import com.evernote.android.permission.Permission
import com.evernote.android.permission.PermissionManager
import com.evernote.share.model.ShareInfo
import com.evernote.ui.avatar.AvatarImageView
import com.evernote.ui.helper.ScreenUtils
import com.evernote.util.ToastUtils
import com.obnevio.eldaren.R
import com.obnevio.eldaren.bean.SolviraRoomInfo
import com.obnevio.eldaren.bean.ShareUrlResponse
import com.obnevio.eldaren.repository.network.EldarenFileServiceRepository
import com.obnevio.eldaren.util.CountFormatter
import com.obnevio.eldaren.util.EldarenTracker
import com.obnevio.eldaren.util.clickActionTriggerAnyway
import app.share.ShareTarget
import sharing.ShareManager
import ui.DialogWindowUtil
import media.ImageFormat
import java.io.IOException
import java.io.OutputStream
import java.net.URL

/**
 * shareUrlResponse.shareInfo may be null, and each text read from it then falls back to an empty
 * string.
 */
class RoomImageShareDialog(
    private val activity: AppCompatActivity,
    val collectionRoomInfo: SolviraRoomInfo,
    private val shareUrlResponse: ShareUrlResponse
) : Dialog(activity, R.style.SuperNoteFontStyleBottomDialog) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must precede every findViewById below, since they look up views in this layout.
        setContentView(R.layout.dialog_collection_room_image_share)
        DialogWindowUtil.setWindowColor(this, R.color.eldaren_dialog_bg_half_transparent)
        // 关闭按钮
        findViewById<AppCompatImageView>(R.id.iv_close).setOnClickListener {
            dismiss()
        }
        // 点击内容外区域关闭弹窗
        findViewById<LinearLayout>(R.id.contentLt).setOnClickListener {
            dismiss()
        }
        // 阻止卡片区域点击事件穿透
        findViewById<ConstraintLayout>(R.id.lt_share_content).setOnClickListener(ContentClickListener)
        // Like ContentClickListener on the card, this makes the bottom strip consume taps so they
        // never reach contentLt's dismiss handler.
        findViewById<ConstraintLayout>(R.id.bottom_bord_lt).setOnClickListener(BottomBorderClickListener)
        // 保存相册
        findViewById<TextView>(R.id.tv_save_album).clickActionTriggerAnyway {
            // saveImage catches its own save errors and reports by toast, so the event below is
            // logged whatever the outcome.
            saveImage()
            trackEvent("save_click")
        }
        // 微信好友
        findViewById<TextView>(R.id.dialog_share_wechat).clickActionTriggerAnyway {
            // shareToPlatform catches Exception itself, so tracking still runs; on success it has
            // already called dismiss.
            shareToPlatform(ShareTarget.WECHAT)
            trackEvent("wechat_click")
        }
        // 朋友圈
        findViewById<TextView>(R.id.dialog_share_moment).clickActionTriggerAnyway {
            shareToPlatform(ShareTarget.MOMENTS)
            trackEvent("moments_click")
        }
        // 微博
        findViewById<TextView>(R.id.dialog_share_weibo).clickActionTriggerAnyway {
            shareToPlatform(ShareTarget.WEIBO)
            trackEvent("weibo_click")
        }
        // QQ好友
        findViewById<TextView>(R.id.dialog_share_qq).clickActionTriggerAnyway {
            shareToPlatform(ShareTarget.QQ)
            trackEvent("qq_click")
        }
        // QQ空间
        findViewById<TextView>(R.id.dialog_share_qzone).clickActionTriggerAnyway {
            shareToPlatform(ShareTarget.QZONE)
            trackEvent("qzone_click")
        }
        // 使用圆角
        findViewById<ConstraintLayout>(R.id.lt_share_content).apply {
            // Rounding takes effect only together with clipToOutline below; the provider reads the
            // view's width and height whenever the outline is requested.
            outlineProvider = RoundedOutlineProvider(this@RoomImageShareDialog)
            clipToOutline = true
        }
        // 填充数据
        // 藏家
        findViewById<TextView>(R.id.tv_collector_name).text = shareUrlResponse.shareInfo?.title ?: ""
        // 关注，赞
        val subscribes = context.resources.getString(R.string.eldaren_like_subscription_format,
            CountFormatter.formatCount(collectionRoomInfo.subscribeTotal),
            CountFormatter.formatCount(collectionRoomInfo.itemLikeTotal)
        )
        findViewById<TextView>(R.id.tv_collect_num).text = subscribes

        // 用户名称
        val nickName = collectionRoomInfo.userSummaryInfo?.nickName ?: ""
        findViewById<TextView>(R.id.tv_user_name).text = nickName
        // 描述
        findViewById<TextView>(R.id.tv_collector_desc).text = shareUrlResponse.shareInfo?.description ?: ""
        // 用户头像
        val avatarUrl = collectionRoomInfo.userSummaryInfo?.avatarUrl ?: ""
        findViewById<AvatarImageView>(R.id.iv_avatar).loadAvatar(avatarUrl)
        // 二维码
        val shareUrl = shareUrlResponse.shareInfo?.url ?: ""
        // Encodes shareUrl into a 200 by 200 QR bitmap, black on white; the result is nullable,
        // and a null result leaves the QR view unloaded.
        val qrCodeBitmap: Bitmap? = ScreenUtils.createQrCode(
            shareUrl,
            200,
            200,
            null,
            null,
            "0",
            Color.parseColor("#000000"),
            Color.parseColor("#ffffff")
        )
        // 二维码
        qrCodeBitmap?.let {
            Glide.with(context)
                .load(qrCodeBitmap)
                .into(findViewById<AppCompatImageView>(R.id.iv_collector_qrcode))
        }
        // 背景图
        val bgImgSize = EldarenFileServiceRepository.buildDownloadUrl(collectionRoomInfo.backgroundImage?.backgroundImageThumbnail ?: "",
            collectionRoomInfo.backgroundImage?.backgroundImageThumbnailSize ?: 0L)
        // The GlideUrl attaches the "auth" header from AuthHeaderProvider; the thumbnail name and
        // size fall back to "" and 0 when backgroundImage is null.
        val url = com.bumptech.glide.load.model.GlideUrl(URL(bgImgSize), AuthHeaderProvider)
        // Placeholder and error share one drawable, so the default top background shows both while
        // loading and after a failed request.
        Glide.with(context)
            .load(url)
            .placeholder(R.drawable.bg_collector_share_dialog_top)
            .error(R.drawable.bg_collector_share_dialog_top)
            .into(findViewById<AppCompatImageView>(R.id.iv_collector_bg))
        trackEvent("show", "show")
    }

    // 保存相册
    private fun saveImage() {
        // Without storage permission only a toast is shown; nothing is saved and no permission is
        // requested here.
        if (!PermissionManager.getInstance().hasPermission(Permission.STORAGE)) {
            ToastUtils.showLong(R.string.eldaren_image_save_permission_granted)
        } else {
            // captureView returns null when the card cannot be drawn, which gets the same failure
            // toast as a failed write.
            val bitmap = captureView(findViewById<ConstraintLayout>(R.id.lt_share_content))
            if (bitmap != null) {
                try {
                    // saveBitmap throws on any failed step, including an IOException when the
                    // MediaStore insert returns null.
                    saveBitmap(activity, bitmap)
                    ToastUtils.showLong(R.string.eldaren_image_save_success)
                } catch (e: Throwable) {
                    ToastUtils.showText(activity.getString(R.string.eldaren_image_save_failed), Toast.LENGTH_LONG)
                }
            } else {
                ToastUtils.showText(activity.getString(R.string.eldaren_image_save_failed), Toast.LENGTH_LONG)
            }
        }
    }

    /**
     * On Android Q and later the image goes through a pending MediaStore entry that is written,
     * then published; older versions use insertImage. Both branches throw rather than return a
     * status.
     */
    private fun saveBitmap(context: Context, bitmap: Bitmap) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val contentResolver = context.contentResolver
            // One millisecond timestamp names the file as <millis>.png and fills all three date
            // columns.
            val timeStamp = System.currentTimeMillis()
            var values = ContentValues()
            values.put(MediaStore.Images.Media.DISPLAY_NAME, "$timeStamp.png")
            values.put(MediaStore.Images.Media.MIME_TYPE, ImageFormat.PNG.mimeType)
            values.put(MediaStore.Images.Media.DATE_TAKEN, timeStamp)
            values.put(MediaStore.Images.Media.DATE_ADDED, timeStamp)
            values.put(MediaStore.Images.Media.DATE_MODIFIED, timeStamp)
            values.put(MediaStore.Images.Media.ORIENTATION, 0)
            values.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, "$timeStamp.png")
            // IS_PENDING 1 keeps the entry hidden from other apps until it is reset to 0 after the
            // stream is flushed.
            values.put(MediaStore.Images.Media.IS_PENDING, 1)
            var imageUri: Uri? = null
            var output: OutputStream? = null
            try {
                // A null insert result becomes an IOException, so the imageUri null checks below
                // always pass.
                imageUri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
                    ?: throw IOException("insert failed")
                if (imageUri != null) {
                    output = contentResolver.openOutputStream(imageUri)
                    if (output != null) {
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, output)
                        output.flush()
                    }
                }
                // Clearing values makes the update send only IS_PENDING, not the name and date
                // columns again.
                values.clear()
                values.put(MediaStore.Images.Media.IS_PENDING, 0)
                if (imageUri != null) {
                    contentResolver.update(imageUri, values, null, null)
                }
            } catch (e: Throwable) {
                // 写入失败时删除未完成的条目并抛出
                imageUri?.let { uri -> runCatching { contentResolver.delete(uri, null, null) } }
                throw e
            } finally {
                // The stream is closed on every path; a close failure is only printed and never
                // replaces an exception already being thrown.
                if (output != null) {
                    try {
                        output.close()
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                }
            }
        } else {
            // A null return means nothing was stored, reported as an IOException.
            MediaStore.Images.Media.insertImage(context.contentResolver, bitmap, null, null)
                ?: throw IOException("insertImage failed")
        }
    }

    // 分享
    private fun shareToPlatform(platform: ShareTarget) {
        try {
            val content = findViewById<ConstraintLayout>(R.id.lt_share_content)
            val shareBitmap = captureView(content)
            if (shareBitmap != null) {
                val shareInfo = ShareInfo()
                shareInfo.bmp = shareBitmap
                val shareTitle = shareUrlResponse.shareInfo?.title ?: ""
                shareInfo.summary = shareTitle
                // The same bitmap supplies the full image and the thumbnail, with 200 * 1024 =
                // 204,800 passed as compressThumbnail's size argument.
                shareInfo.thumbData = ScreenUtils.compressThumbnail(shareBitmap, 200 * 1024)
                shareInfo.setMsgTypeToImg()
                ShareManager.getInstance().share(activity, platform, shareInfo)
                // The dialog closes only after a normal share call; on a null capture or an
                // exception it stays open with a toast.
                dismiss()
            } else {
                ToastUtils.showText(activity.getString(R.string.share_failed), Toast.LENGTH_LONG)
            }
        } catch (e: Exception) {
            ToastUtils.showText(activity.getString(R.string.share_failed), Toast.LENGTH_LONG)
        }
    }


    /**
     * 将View绘制成Bitmap
     */
    private fun captureView(view: View): Bitmap? {
        try {
            // The measured size is 0 before the first measure pass, and createBitmap throws
            // IllegalArgumentException for a zero width or height, which the catch turns into
            // null.
            val bitmap = Bitmap.createBitmap(view.measuredWidth, view.measuredHeight, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            view.draw(canvas)
            canvas.save()
            return bitmap
        } catch (e: Exception) {
            return null
        }
    }


    /**
     * Every event shares category, page and the collectionGuid identifier; only action and type
     * vary, with type defaulting to "click".
     */
    private fun trackEvent(action: String, type: String = "click") {
        EldarenTracker.track {
            category = "gallery_share_card"
            this.action = action
            page = "gallery_detail"
            this.type = type
            identifier = collectionRoomInfo.collectionGuid
        }
    }
}

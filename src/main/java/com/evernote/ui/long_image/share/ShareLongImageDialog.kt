/*
 * Lets the user share a long image to a chosen platform, save it to the photo album, or stop
 * public sharing of a notebook. A share tap records a tracking event, asks bitmapProvider for a
 * bitmap for that target, writes it to a PNG and passes a ShareInfo to ShareManager. Saving first
 * checks storage permission, then inserts the bitmap into MediaStore. The dialog joins the event
 * bus in onCreate and leaves it in dismiss, and a successful share event closes both the dialog
 * and the host activity.
 */
package com.evernote.ui.long_image.share

import android.app.Activity
import android.graphics.Bitmap
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.Keep

import com.evernote.android.permission.Permission
import com.evernote.android.permission.PermissionManager
import com.evernote.share.model.ShareInfo
import com.evernote.ui.long_image.LongImageTracker
import com.evernote.util.BitmapFileUtil
import com.evernote.util.ServiceLocator
import com.evernote.util.ToastUtils
import com.obnevio.discoveryinxiang.util.md5
import com.obnevio.eldaren.R
import com.obnevio.rxbus.RxBusSubscribe
import com.obnevio.share.bean.ShareBusBean
import com.obnevio.share.dialog.ShareBaseDialog

import app.share.ShareTarget

import connectivity.UserAgentProvider

import logging.Logger2

import sharing.ShareManager

import bus.RxBus as EventBus

import network.HttpClient

import io.reactivex.Single

import io.reactivex.functions.Consumer

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * bitmapProvider is called lazily on each tap, so no image is rendered until the user picks an
 * action; the three tracking strings are passed unchanged to every LongImageTracker call.
 */
class ShareLongImageDialog(
    private val activity: Activity,
    private val bitmapProvider: (ShareTarget?) -> Single<Bitmap>,
    private val trackingSource: String,
    private val trackingType: String,
    private val notebookGuid: String,
) : ShareBaseDialog(activity), View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_share_long_image)
        findViewById<TextView>(R.id.dialog_share_wechat).setOnClickListener(this)
        findViewById<TextView>(R.id.dialog_share_moment).setOnClickListener(this)
        findViewById<TextView>(R.id.dialog_share_weibo).setOnClickListener(this)
        findViewById<TextView>(R.id.dialog_share_qzone).setOnClickListener(this)
        findViewById<TextView>(R.id.dialog_share_qq).setOnClickListener(this)
        findViewById<TextView>(R.id.dialog_save_album).setOnClickListener(this)
        findViewById<TextView>(R.id.dialog_share_dismiss).setOnClickListener(this)
        findViewById<TextView>(R.id.dialog_share_stop).setOnClickListener(this)
        // Registration here pairs with unregister in dismiss, so shareBusEvent only receives
        // events while the dialog has been created and not yet dismissed.
        EventBus.getInstance().register(this)
    }

    override fun dismiss() {
        super.dismiss()
        EventBus.getInstance().unregister(this)
    }

    @Keep
    @RxBusSubscribe
    fun shareBusEvent(bean: ShareBusBean) {
        // Failed shares are ignored here and leave the dialog open.
        if (bean.isShareSuccess) {
            dismiss()
            // Finishing the host activity closes the whole long-image screen after a successful
            // share, not just this dialog.
            activity.finish()
        }
    }

    override fun onClick(v: View?) {
        // target stays null for the album, dismiss and stop buttons, and the null check below
        // routes those to the second when.
        var target: ShareTarget? = null
        when (v?.id) {
            R.id.dialog_share_wechat -> {
                LongImageTracker.trackShareClick("click_picture_share_wechat", trackingSource, trackingType, notebookGuid)
                target = ShareTarget.WECHAT
            }
            R.id.dialog_share_moment -> {
                LongImageTracker.trackShareClick("click_picture_share_moments", trackingSource, trackingType, notebookGuid)
                target = ShareTarget.MOMENTS
            }
            R.id.dialog_share_weibo -> {
                LongImageTracker.trackShareClick("click_picture_share_weibo", trackingSource, trackingType, notebookGuid)
                target = ShareTarget.WEIBO
            }
            R.id.dialog_share_qzone -> {
                LongImageTracker.trackShareClick("click_picture_share_QZone", trackingSource, trackingType, notebookGuid)
                target = ShareTarget.QQ
            }
            R.id.dialog_share_qq -> {
                LongImageTracker.trackShareClick("click_picture_share_QQ", trackingSource, trackingType, notebookGuid)
                target = ShareTarget.QQ
            }
        }
        if (target != null) {
            // Copying into a val gives the lambda a non-null value that cannot change after the
            // subscription is made.
            val finalTarget = target
            // No scheduler is set, so the share call runs on whichever thread the provider's
            // Single emits on.
            bitmapProvider(target)
                .subscribe(Consumer<Bitmap> { bitmap ->
                    ShareManager.getInstance().share(hostActivity, finalTarget, buildShareInfo(bitmap))
                }, ShareErrorHandler)
            // Returning here keeps share taps out of the second when.
            return
        }
        when (v?.id) {
            R.id.dialog_save_album -> {
                LongImageTracker.trackShareClick("click_picture_share_local", trackingSource, trackingType, notebookGuid)
                val permissionManager: PermissionManager = PermissionManager.getInstance()
                if (permissionManager.hasPermission(Permission.STORAGE)) {
                    saveLongImageToAlbum()
                } else {
                    // Only the request is made here; this branch does not wait for the result or
                    // save the image.
                    PermissionManager.getInstance().requestPermission(Permission.STORAGE, activity)
                }
            }
            R.id.dialog_share_dismiss -> {
                dismiss()
            }
            R.id.dialog_share_stop -> {
                LongImageTracker.trackStopSharing(notebookGuid)
                // The same timestamp string is sent as a parameter and fed into the hash, so the
                // token can be recomputed from the sent values: guid "g1" with time "123" hashes
                // "g1123ST".
                val timeStamp = "${System.currentTimeMillis()}"
                val token = md5(notebookGuid + timeStamp + "ST")  // 所谓的token其实就是签名，参数的值拼接在一起做hash
                val responseCallback = StopSharingCallback(this)
                val request = HttpClient.getInstance().newRequest()
                // The base URL comes from the current account's service URL, so the request goes
                // to that account's server.
                val domain = ServiceLocator.accountManager().account.info().serviceUrl
                request.url("$domain/third/share/note/stopSharing")
                request.addParam("guid", notebookGuid)
                request.addParam("timeStamp", timeStamp)
                request.addParam("token", token)
                request.addParam("userAgent", UserAgentProvider.getUserAgent())
                request.tag(ShareLongImageDialog::class.java)
                request.execute(responseCallback)
            }
        }
    }

    /**
     * 保存长图到系统相册
     */
    fun saveLongImageToAlbum() {
        // 相册文件名称
        val timeStr = SimpleDateFormat(
            "yyyyMMddHHmmss",
            Locale.getDefault(),
        ).format(Date())
        // The title is the app name plus a 14-digit yyyyMMddHHmmss stamp, so two saves within the
        // same second get the same title.
        val name = activity.getString(com.bun.miitmdid.R.string.app_name) + timeStr
        // A null target asks for the bitmap without tying it to any share platform; the name is
        // used as both title and description.
        bitmapProvider(null).subscribe(Consumer<Bitmap> { bitmap ->
            MediaStore.Images.Media.insertImage(
                hostActivity.contentResolver,
                bitmap, name, name
            )
            ToastUtils.makeToast(R.string.preview_long_image_picture_saved, Toast.LENGTH_SHORT).show()
            dismiss()
        }, SaveErrorHandler)
    }

    /**
     * Save failures are only logged, so the user sees no toast and the dialog stays open.
     */
    object SaveErrorHandler : Consumer<Throwable> {
        override fun accept(e: Throwable) {
            Logger2.log(6, null, e, null)
        }
    }

    /**
     * Share failures are only logged in the same way, with no message shown to the user.
     */
    object ShareErrorHandler : Consumer<Throwable> {
        override fun accept(e: Throwable) {
            Logger2.log(6, null, e, null)
        }
    }

    /**
     * Every share writes to the same file name, overwriting the previous image; a null bitmap
     * leaves imageLocalPath null while the message type is still set to image.
     */
    private fun buildShareInfo(bitmap: Bitmap?): ShareInfo {
        val shareInfo = ShareInfo()
        shareInfo.summary = activity.getString(R.string.long_image_share_weibo_content)
        val file = bitmap?.let {
            val file = File(activity.getExternalFilesDir(null), "share_long_image.png")
            BitmapFileUtil.saveBitmap(bitmap, file)
            file
        }
        shareInfo.imageLocalPath = file?.absolutePath
        shareInfo.setMsgTypeToImg()
        return shareInfo
    }

    val hostActivity: Activity
        get() = activity
}

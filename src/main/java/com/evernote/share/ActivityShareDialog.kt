/*
 * Builds a share dialog that lists only the channels named in shareInfo.showChannels whose app is
 * installed, laid out as a five-column grid. A tap on a cell goes from ShareItemClickListener
 * through the adapter's onItemClick lambda to the handler built in onCreate. That handler either
 * copies the link, or first loads shareInfo.image with Glide to fill in a local file or thumbnail
 * bytes, and then passes the changed ShareInfo to ShareManager. It then dismisses the dialog and
 * reports the channel to Tracker. Instances are made only through show, which keeps the latest
 * dialog in a companion field.
 */
package com.evernote.share

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.share.ShareTarget
import com.bumptech.glide.Glide
import com.evernote.client.tracker.Tracker
import com.evernote.share.model.ShareInfo
import com.evernote.ui.helper.ScreenUtils
import com.evernote.util.BitmapFileUtil
import com.evernote.util.StringUtils
import com.sina.weibo.sdk.openapi.WBAPIFactory
import com.obnevio.eldaren.R
import com.obnevio.share.dialog.ShareBaseDialog
import sharing.ShareManager
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import java.io.ByteArrayOutputStream
import java.io.File
import kotlin.math.sqrt

/**
 * The tap handler writes image, thumbData and imageLocalPath into shareInfo, so the object passed
 * to show carries those changes afterwards.
 */
class ActivityShareDialog private constructor(activity: Activity, private var shareInfo: ShareInfo) : ShareBaseDialog(activity) {
    /**
     * At most five targets can be added in onCreate, so every available channel fits in one row.
     */
    private val columnCount = 5

    private lateinit var shareAdapter: ActivityShareAdapter

    companion object {
        @SuppressLint("StaticFieldLeak")
        private lateinit var instance: ActivityShareDialog

        @JvmStatic
        fun show(activity:Activity, shareInfo:ShareInfo):ActivityShareDialog{
            // Each call builds a new dialog and overwrites instance; the previous dialog is not
            // dismissed here.
            ActivityShareDialog.instance = ActivityShareDialog(activity, shareInfo)
            ActivityShareDialog.instance.show()
            return ActivityShareDialog.instance
        }
    }

    init {
        // Ties the dialog to the activity so getOwnerActivity returns it.
        setOwnerActivity(activity)
    }

    // Reports the chosen channel, or "cancel" when there is none
    private fun trackShare(target: ShareTarget?){
        val channel = when(target){
            ShareTarget.WECHAT -> "wechat"
            ShareTarget.MOMENTS-> "moments"
            ShareTarget.QQ -> "QQ"
            ShareTarget.WEIBO -> "weibo"
            ShareTarget.CopyLink -> "pasteLink"
            else -> "cancel"
        }

        // The event label is commonShare_ plus the channel; for example, a Weibo tap logs
        // commonShare_weibo with the value weibo.
        Tracker.trackEvent("commonShare", "commonShare_$channel", channel, null)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_activity_share)
        // The order of the checks below sets the grid order (WeChat, Moments, QQ, Weibo, copy
        // link), and each target is added at most once.
        val datas = arrayListOf<ShareTarget>()

        // WeChat and Moments both need the WeChat package installed; a listed channel whose app is
        // missing is left out.
        if (shareInfo.showChannels.contains("wechat") && ScreenUtils.isPackageInstalled(mActivity, "com.tencent.mm")){
            // apply writes the label string id and the icon id onto ShareTarget.WECHAT itself, and
            // the adapter later reads them from there.
            datas.add(ShareTarget.WECHAT.apply {
                desc = R.string.share_dialog_wechat
                drawableId = R.mipmap.ic_share_dialog_wechat
            })
        }
        if (shareInfo.showChannels.contains("moments") && ScreenUtils.isPackageInstalled(mActivity, "com.tencent.mm")){
            datas.add(ShareTarget.MOMENTS.apply {
                desc = R.string.share_dialog_moments
                drawableId = R.mipmap.ic_share_dialog_monents
            })
        }

        // The channel key here is lowercase qq, while trackShare reports it as QQ.
        if(shareInfo.showChannels.contains("qq") && ScreenUtils.isPackageInstalled(mActivity, "com.tencent.mobileqq")){
            datas.add(ShareTarget.QQ.apply {
                desc = R.string.share_dialog_qq
                drawableId = R.mipmap.ic_share_dialog_qq
            })
        }

        if (shareInfo.showChannels.contains("weibo")){
            // Weibo's install state comes from the Weibo SDK instead of a package-name check.
            val wbAPI = WBAPIFactory.createWBAPI(mActivity)
            if (wbAPI.isWBAppInstalled){
                datas.add(ShareTarget.WEIBO.apply {
                    desc = R.string.share_dialog_weibo
                    drawableId = R.mipmap.ic_share_dialog_weibo
                })
            }
        }
        // Copy link needs no installed app, so it is added whenever it is listed.
        if (shareInfo.showChannels.contains("copylink")){
            datas.add(ShareTarget.CopyLink.apply {
                desc = R.string.share_dialog_copylink
                drawableId = R.mipmap.ic_share_dialog_link
            })
        }

        // Runs once per tap, with the tapped target as it.
        shareAdapter = ActivityShareAdapter(datas) {
            when(it){
                // Copy link skips image loading entirely.
                ShareTarget.CopyLink -> ShareManager.getInstance().copyLink(mActivity, it, shareInfo)
                else ->{
                    // Without an image, the else branch below shares at once with shareInfo
                    // unchanged.
                    if (!StringUtils.isEmptyText(shareInfo.image)){
                        // Glide loads asynchronously, so dismiss and trackShare below run before
                        // either callback shares.
                        Glide.with(context)
                                .load(shareInfo.image)
                                .into(object : SimpleTarget<Drawable>(){
                                    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                                        val drawable = resource
                                        // The URL is cleared before share is called, leaving the
                                        // local path or thumbnail bytes set below to carry the
                                        // picture.
                                        shareInfo.image = ""
                                        // Requires Glide to deliver a BitmapDrawable; any other
                                        // drawable type makes this cast throw ClassCastException.
                                        var bitmap = (drawable as BitmapDrawable).bitmap

                                        // Shrink the thumbnail to about 64 KB unless the image itself is shared
                                        if (bitmap.byteCount > 64 * 1024 && !shareInfo.isMsgTypeImg()) {
                                            // Scaling both sides by the square root of the size
                                            // ratio scales pixel count by the ratio itself; for
                                            // example, a 256x256 ARGB_8888 bitmap is 262144 bytes,
                                            // the ratio is sqrt(4) = 2, and the result is 128x128,
                                            // or 65536 bytes.
                                            val ratio =
                                                sqrt(bitmap.byteCount.toDouble() * 1.0 / (64 * 1024).toDouble())
                                            bitmap = Bitmap.createScaledBitmap(
                                                bitmap, (bitmap.width / ratio).toInt(), (bitmap.height / ratio).toInt(), true
                                            )
                                        }
                                        val stream = ByteArrayOutputStream()
                                        // PNG is lossless, so the quality value 100 has no effect;
                                        // these bytes reach ShareInfo only as thumbData.
                                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)
                                        if (shareInfo.isMsgTypeImg()) {
                                            // A fixed name in the app's external files directory,
                                            // so each image share overwrites the previous file.
                                            val file = File(context.getExternalFilesDir(null),"activity_share.png")
                                            BitmapFileUtil.saveBitmap(bitmap, file)
                                            shareInfo.imageLocalPath = file.absolutePath
                                        } else {
                                            shareInfo.thumbData = stream.toByteArray()
                                        }
                                        ShareManager.getInstance().share(mActivity, it, shareInfo)
                                    }

                                    override fun onLoadFailed(placeholder: Drawable?) {
                                        // On failure the share still goes ahead, with
                                        // shareInfo.image kept and no thumbnail or local path set
                                        // by this handler.
                                        ShareManager.getInstance().share(mActivity, it, shareInfo)
                                    }
                                })
                    }else{
                        ShareManager.getInstance().share(mActivity, it, shareInfo)
                    }
                }
            }
            // Every tap dismisses the dialog, copy link included.
            dismiss()
            trackShare(it)

        }

        // With ?. a layout that lacks this id leaves the grid unset instead of throwing.
        findViewById<RecyclerView>(R.id.share_content)?.apply {
            val gridLayoutManager = GridLayoutManager(mActivity, columnCount)
            layoutManager = gridLayoutManager
            adapter = shareAdapter
        }

        findViewById<TextView>(R.id.dialog_share_dismiss)?.apply {
            setOnClickListener {
                // Closing by this button does not call trackShare.
                dismiss()
            }
        }
    }

    /**
     * Shows a fixed list of targets, one icon and label per cell, and hands taps to onItemClick.
     */
    class ActivityShareAdapter(
            private var items: List<ShareTarget>,
            val onItemClick: (shareTarget: ShareTarget) -> Unit
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        /**
         * Looks up both child views once, when the holder is created.
         */
        class ShareViewHolder(view: View) : RecyclerView.ViewHolder(view){
            private val imageView = view.findViewById<ImageView>(R.id.share_img)
            private val titleView = view.findViewById<TextView>(R.id.share_title)

            fun getImageView(): ImageView {
                return imageView
            }

            fun getTitleView(): TextView {
                return titleView
            }

        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return ShareViewHolder(
                    LayoutInflater.from(parent.context).inflate(
                            R.layout.item_activity_share, parent, false))


        }

        override fun getItemCount(): Int {
            return items.size
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder as ShareViewHolder).let {
                val itemData = items[position]
                it.getImageView().setImageResource(itemData.drawableId)
                // desc is a string resource id set in onCreate and resolved through the view's
                // context.
                it.getTitleView().text = it.getTitleView().context.getText(itemData.desc)
                // A new listener on each bind captures this position's target, so a recycled view
                // reports the target it now shows.
                it.itemView.setOnClickListener(
                        ShareItemClickListener(
                                itemData,
                                this,
                                it
                        )
                )
            }
        }
    }
}

/*
 * Finishes a deferred ShareDialog share after Glide loads the image. On success it attaches a
 * compressed thumbnail as thumbData; on failure it shares without one. In both cases the dialog is
 * dismissed.
 */
package com.obnevio.eldaren.share

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import app.share.ShareTarget
import com.evernote.share.model.ShareInfo
import com.evernote.ui.helper.ScreenUtils
import sharing.ShareManager

class ShareImageTarget(
    private val dialog: ShareDialog,
    private val shareInfo: ShareInfo, private val channel: ShareTarget
) : com.bumptech.glide.request.target.CustomTarget<Bitmap>() {
    /**
     * A failed image load still shares, only without thumbData.
     */
    override fun onLoadFailed(errorDrawable: Drawable?) {
        ShareManager.getInstance().share(dialog.activity, channel, shareInfo)
        dialog.dismiss()
    }

    override fun onResourceReady(resource: Bitmap, transition: com.bumptech.glide.request.transition.Transition<in Bitmap>?) {
        shareInfo.thumbData = ScreenUtils.compressThumbnail(resource, 30720)
        ShareManager.getInstance().share(dialog.activity, channel, shareInfo)
        dialog.dismiss()
    }

    /**
     * Nothing is held from the bitmap after the share, so there is nothing to release.
     */
    override fun onLoadCleared(placeholder: Drawable?) {}
}

package com.obnevio.eldaren.share

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import app.share.ShareTarget
import com.evernote.share.model.ShareInfo
import com.evernote.ui.helper.ScreenUtils
import sharing.ShareManager

/**
 * Receives the downloaded share image. Every outcome shares and then dismisses the dialog.
 */
class ShareImageTarget(
    private val dialog: ShareDialog,
    private val shareInfo: ShareInfo, private val channel: ShareTarget
) : q1.c_2<Bitmap>() {
    /**
     * Shares with no thumbData, so the share still goes out without a picture.
     */
    override fun d(errorDrawable: Drawable?) {
        ShareManager.getInstance().share(dialog.activity, channel, shareInfo)
        dialog.dismiss()
    }

    /**
     * The bitmap is shrunk by compressToThumb with a limit of 30720 before it becomes thumbData.
     */
    override fun h(resource: Bitmap, transition: r1.d_2<in Bitmap>?) {
        shareInfo.thumbData = ScreenUtils.compressToThumb(resource, 30720)
        ShareManager.getInstance().share(dialog.activity, channel, shareInfo)
        dialog.dismiss()
    }

    override fun j(placeholder: Drawable?) {}
}

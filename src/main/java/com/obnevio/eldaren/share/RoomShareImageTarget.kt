/*
 * Glide target that finishes a share once an image load ends. On success it fills the thumbnail,
 * then shares through the owner dialog's activity and dismisses it. On failure it shares shareInfo
 * unchanged and also dismisses.
 */
package com.obnevio.eldaren.share

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import com.evernote.share.model.ShareInfo
import com.evernote.ui.helper.ScreenUtils
import app.share.ShareTarget
import sharing.ShareManager

class RoomShareImageTarget internal constructor(
  private val owner: RoomShareDialog,
  private val shareInfo: ShareInfo,
  private val platform: ShareTarget
) : com.bumptech.glide.request.target.CustomTarget<Bitmap>() {

  override fun onResourceReady(resource: Bitmap, transition: com.bumptech.glide.request.transition.Transition<in Bitmap>?) {
    // Passes 30 * 1024 = 30,720 as the size argument.
    shareInfo.thumbData = ScreenUtils.compressThumbnail(resource, 30 * 1024)
    ShareManager.getInstance().share(owner.activity, platform, shareInfo)
    owner.dismiss()
  }

  override fun onLoadFailed(errorDrawable: Drawable?) {
    ShareManager.getInstance().share(owner.activity, platform, shareInfo)
    owner.dismiss()
  }

  /**
   * Nothing to release here, since the bitmap is only used inside onResourceReady.
   */
  override fun onLoadCleared(placeholder: Drawable?) {
  }
}

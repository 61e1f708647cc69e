/*
 * Captures the share card while a saving indicator is shown. The capture fills the activity's
 * shareInfo with a size-limited bitmap and a compressed thumbnail, then returns that same
 * shareInfo.
 */
package com.obnevio.discoveryinxiang

import androidx.constraintlayout.widget.ConstraintLayout
import com.evernote.share.model.ShareInfo
import com.evernote.ui.helper.ScreenUtils
import com.obnevio.discoveryinxiang.util.ImageUtils.ViewCapturer
import com.obnevio.eldaren.R
import logging.Logger2 as Logger
import app.share.ShareTarget

/**
 * 截取分享卡片，并填充分享信息的图片数据
 */
internal class ShareCardSaveAction(private val activity: EverHubShareCardActivity) :
    (ShareTarget, String, String) -> ShareInfo? {
    override fun invoke(shareTarget: ShareTarget, info: String, reportName: String): ShareInfo? {
        ViewCapturer.showLoading(activity, R.string.ever_hub_saving)
        // The finish event is tracked under the caller's reportName before the capture runs.
        activity.trackShareFinish(reportName)
        val target = activity.findViewById<ConstraintLayout>(R.id.constraint_share_content)
        val bitmap = ViewCapturer.captureView(target)
        // When the capture yields null, shareInfo is returned unchanged. When shareInfo itself is
        // null, the safe calls set nothing and the method returns null.
        bitmap?.let {
            activity.shareInfo?.bmp =
                ScreenUtils.limitBitmapSize(bitmap, 307200)
            activity.shareInfo?.thumbData =
                ScreenUtils.compressThumbnail(bitmap, 307200)
            if (Logger.isLoggable(4, null)) {
                Logger.log(
                    4,
                    null,
                    null,
                    StringBuilder().append("EverHubShareCardActivity share bitmap :")
                        .append(
                            activity.shareInfo?.thumbData?.size
                        )
                        .append(
                            ' '
                        )
                        .toString()
                )
            }
        }
        // The indicator is dismissed only after both images are assigned, so callers receive a
        // filled shareInfo.
        ViewCapturer.dismissLoading()
        return activity.shareInfo
    }
}

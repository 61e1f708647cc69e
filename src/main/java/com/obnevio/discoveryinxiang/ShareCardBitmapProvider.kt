/*
 * Captures the share card view as a bitmap and records a "save" finish event before the capture.
 */
package com.obnevio.discoveryinxiang

import android.graphics.Bitmap
import androidx.constraintlayout.widget.ConstraintLayout
import com.evernote.ui.helper.ScreenUtils
import com.obnevio.discoveryinxiang.util.ImageUtils.ViewCapturer
import com.obnevio.eldaren.R

/**
 * 获得卡片的bitmap
 */
internal class ShareCardBitmapProvider(private val activity: EverHubShareCardActivity) :
    () -> Bitmap {
    override fun invoke(): Bitmap {
        activity.trackShareFinish("save")
        val target = activity.findViewById<ConstraintLayout>(R.id.constraint_share_content)
        val bitmap: Bitmap? = ViewCapturer.captureView(target)
        // A possibly null capture is passed straight to the size limiter, with the same limit
        // ShareCardSaveAction uses.
        return ScreenUtils.limitBitmapSize(bitmap, 307200)
    }
}

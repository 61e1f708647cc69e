/*
 * Sizes and loads a rounded cover image for feed cards that extend this base. bindCover hides the
 * view when there is no URL. Otherwise it scales the height to a fixed card width by the image's
 * aspect ratio, caps it at half the screen height and marks capped images for cropping. It then
 * passes the local path, URL and reviewReason to the image loader unchanged.
 */
package com.obnevio.eldaren.adapter.feeds

import android.view.View
import android.view.ViewGroup
import com.evernote.Evernote
import com.evernote.ui.helper.ScreenUtils
import com.google.android.exoplayer2.util.UiUtils
import com.obnevio.eldaren.bean.SkinInfo
import com.obnevio.eldaren.util.EldarenUtil
import com.obnevio.eldaren.widget.TopCropRadioImageView
import text2.AppUtils2

abstract class BaseCoverFeedsItem<T> : BaseFeedsItem<T>() {

    lateinit var skinInfo: SkinInfo

    override fun getBackgroundTintColor(): Int {
        // Falls back to 0 when the skin has no card colour. skinInfo must already be assigned, or
        // reading the lateinit property throws.
        return skinInfo.getCardBackgroundColorInt() ?: 0
    }

    /**
     * 图片预览最大尺寸
     */
    private val cardWidthLimit: Int by lazy {
        val appContext = Evernote.getEvernoteApplicationContext()
        (appContext.resources.displayMetrics.widthPixels - AppUtils2.dpToPx(appContext, 36f)) / 2
    }

    /**
     * 图片高度限制，防止超长图片
     */
    private val maxCoverHeight: Int by lazy {
        (ScreenUtils.getScreenHeight() * 0.5).toInt()
    }

    /**
     * 封面图
     *
     * @param view 图片View
     * @param coverUrl 封面地址，没有本地地址就用网络地址
     * @param coverPath 封面本地地址
     * @param width 封面宽度
     * @param height 封面高度
     */
    open fun bindCover(
        view: TopCropRadioImageView,
        coverUrl: String?,
        coverPath: String?,
        width: Int,
        height: Int,
        reviewReason: Long
    ) {
        if (coverUrl.isNullOrEmpty()) {
            view.visibility = View.GONE
            return
        }

        view.visibility = View.VISIBLE
        view.setRadio(UiUtils.dpToPx(14))

        val params = view.layoutParams
        // Keeps the aspect ratio at the card width: width 800, height 1200 and a limit of 486 give
        // 729. A missing or non-positive size yields WRAP_CONTENT, which is negative and so is
        // never capped or cropped.
        params.height = if (width > 0 && height > 0) (cardWidthLimit * (height.toFloat() / width)).toInt() else ViewGroup.LayoutParams.WRAP_CONTENT
        // Example: an image 800 wide and 4000 tall gives 2430 at a 486 limit, and on a 2400 px
        // tall screen that is cut to 1200.
        if (params.height > maxCoverHeight) {
            params.height = maxCoverHeight
            //超高需要裁剪
            view.setNeedCrop()
        }
        view.layoutParams = params

        //加载图片
        EldarenUtil.showCollectionImageByUrl(view, view.context, coverPath ?: "", coverUrl, reviewReason, UiUtils.dpToPx(14).toFloat())
    }
}

/*
 * Provides shared binding helpers for square list item holders, which subclasses extend by
 * overriding bind and bindSquareType. bindSquareType stores the square type, and bindBackground
 * later reads it to choose between the full image and the thumbnail and to set the image height,
 * so the type must be bound first. The color helpers tint this holder's lazily loaded drawables
 * with SRC_ATOP filters, and loadThumbnails sends three example images through
 * EldarenUtil.showCollectionShopImg.
 */
package com.obnevio.eldaren.adapter

import app.util.AppUtils
import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.evernote.android.room.entity.Solvira
import com.evernote.ui.helper.ScreenUtils
import com.evernote.util.TabletUtils
import com.google.android.exoplayer2.util.UiUtils
import com.obnevio.eldaren.R
import com.obnevio.eldaren.bean.BackgroundImage
import com.obnevio.eldaren.bean.CollectionPublishItem
import com.obnevio.eldaren.bean.SolviraRoomInfo
import com.obnevio.eldaren.bean.Thumbnail
import com.obnevio.eldaren.util.EldarenUtil
import eldaren.model.SquareType
import text2.AppUtils2

/**
 * 藏点广场列表ViewHolder基类
 */
open class BaseCollectionSquareViewHolder(
    val context: Context,
    view: View
) : RecyclerView.ViewHolder(view) {

    /**
     * Stays SQUARE_FIND until bindSquareType runs, so bindBackground uses non-shop rules before
     * then.
     */
    private var squareType: SquareType = SquareType.SQUARE_FIND

    /**
     * The lazy value is created on first use without locking, and each holder keeps its own cached
     * instance that later calls re-tint.
     */
    private val shopIcon: Drawable? by lazy(LazyThreadSafetyMode.NONE) {
        ContextCompat.getDrawable(context, R.drawable.ic_square_shop)
    }

    private val backgroundIcon: Drawable? by lazy(LazyThreadSafetyMode.NONE) {
        ContextCompat.getDrawable(context, R.drawable.bg_eldaren_item)
    }

    /**
     * Holds 14dp converted to pixels and is passed as the float arguments of
     * showCollectionShopImg.
     */
    private val spacing: Float by lazy(LazyThreadSafetyMode.NONE) {
        AppUtils2.dpToPx(context, 14f).toFloat()
    }

    protected val halfScreenWidth: Int by lazy {
        val width = ScreenUtils.getScreenWidth() * 0.5
        width.toInt()
    }

    /**
     * For example, a 1080px phone screen at density 3 has 2 columns with 3 × 13 = 39dp of margin,
     * or 117px, so (1080 − 117) / 2 gives 481px.
     */
    protected val itemWidth: Int by lazy {
        val screenWidth = context.resources.displayMetrics.widthPixels
        val columnNumber = if (TabletUtils.isTablet()) 3 else 2
        val horizontalMargin = 13f
        ((screenWidth - AppUtils2.dpToPx(
                context,
                (columnNumber + 1) * horizontalMargin
        )) / columnNumber).toInt()
    }

    open fun bindSquareType(
        collectionPublishItem: CollectionPublishItem,
        type: SquareType,
        callback :((String, Boolean) -> Unit)?
    ) {
        // Subclasses that override this method must call super, or bindBackground keeps reading
        // the previous type.
        this.squareType = type
    }

    /**
     * 绑定方法
     */
    open fun bind(
        solvira: Solvira,
        info: SolviraRoomInfo?
    ) {

    }

    /**
     *  绑定藏点背景图片（非商品图片）
     *  @param backgroundImage   BackgroundImage数据结构
     *  @param image   图片样式
     *  @param isWaterFall 是否是瀑布流
     */
    fun bindBackground(
        backgroundImage: BackgroundImage?,
        image: ImageView,
        isWaterFall: Boolean
    ) {
        val background: String?
        val backgroundSize: Long
        // A null image leaves the view's current height and content untouched.
        if (null == backgroundImage) {
            AppUtils.logDebug("BaseCollectionSquareViewHolder backgroundImage is null")
            return
        }
        // The image source is chosen with isShop, while the height below uses an exact comparison
        // with SQUARE_SHOP.
        if (SquareType.isShop(squareType)) {
            background = backgroundImage.backgroundImage
            backgroundSize = backgroundImage.backgroundImageSize
        } else {
            background = backgroundImage.backgroundImageThumbnail
            backgroundSize = backgroundImage.backgroundImageThumbnailSize
        }
        if (squareType == SquareType.SQUARE_SHOP) {
            setHeight(image, UiUtils.dpToPx(180))
        } else {
            if (isWaterFall) {
                setHeight(image, UiUtils.dpToPx(125))
            } else {
                // With onlyShrink, the 298dp value acts only as a ceiling, so shorter
                // non-waterfall images keep their own height.
                setHeight(image, UiUtils.dpToPx(298), true)
            }
        }
        EldarenUtil.showCollectionShopImg(
            image, context,
            background, backgroundSize,
            spacing,
            spacing,
            spacing,
            spacing
        )
    }

    /**
     * For example, with onlyShrink a current height of 400 becomes 298, but 200 stays 200.
     * Negative sizes such as WRAP_CONTENT are never larger than the limit, so they are kept.
     */
    private fun setHeight(view: ImageView, height: Int, onlyShrink: Boolean = false) {
        val lp = view.layoutParams
        if (onlyShrink) {
            if (lp.height > height) {
                lp.height = height
            }
        } else {
            lp.height = height
        }
        // Reassigning layoutParams makes the view request a new layout with the changed height.
        view.layoutParams = lp
    }

    /**
     *  设置藏点背景图片背景底色颜色
     *  @param bgColor   底色
     *  @param backgroundHeaderView
     */
    fun applyBackgroundColor(bgColor: String, backgroundHeaderView: View) {
        // An unparseable color string makes Color.parseColor throw IllegalArgumentException out of
        // this method. SRC_ATOP keeps the drawable's alpha and replaces only its color.
        val porterDuffColorFilter =
            PorterDuffColorFilter(Color.parseColor(bgColor), PorterDuff.Mode.SRC_ATOP)
        backgroundIcon?.colorFilter = porterDuffColorFilter
        backgroundHeaderView.setBackgroundDrawable(backgroundIcon)
    }

    /**
     *  设置商铺标签背景图片颜色
     *  @param headTitleIcon   ImageView
     *  @param colorParse   String
     */
    fun applyShopTagColor(headTitleIcon: ImageView, colorParse: String) {
        // If parsing fails, the failure is reported to AppUtils.failure and the icon keeps its
        // earlier tint and image.
        try {
            val porterDuffColorFilter =
                PorterDuffColorFilter(Color.parseColor(colorParse), PorterDuff.Mode.SRC_ATOP)
            shopIcon?.colorFilter = porterDuffColorFilter
            headTitleIcon.setImageDrawable(shopIcon)
        } catch (e: Throwable) {
            AppUtils.failure(e)
        }
        try {
            AppUtils.logDebug("setShopTagBgColor parseColor error colorParse is $colorParse")
        } catch (eio: Throwable) {
        }
    }

    /**
     *  设置商铺列表范例图片
     *  @param exampleImg1   范例图1
     *  @param exampleImg2   范例图2
     *  @param exampleImg3   范例图3
     *  @param exampleImages   范例图片数据
     */
    fun loadThumbnails(
        exampleImg1: ImageView,
        exampleImg2: ImageView,
        exampleImg3: ImageView,
        exampleImages: List<Thumbnail>
    ) {
        // The list needs at least three entries; any entries past the third are ignored.
        val position1 = exampleImages[0]
        val position2 = exampleImages[1]
        val position3 = exampleImages[2]
        // A null thumbnail URL is passed on as an empty string.
        val url1 = position1.thumbnail ?: ""
        val resourceId1 = position1.thumbnailSize
        val url2 = position2.thumbnail ?: ""
        val resourceId2 = position2.thumbnailSize
        val url3 = position3.thumbnail ?: ""
        val resourceId3 = position3.thumbnailSize
        // Each of the three images gets the spacing value in different float positions: the first
        // image in positions one and three, the second in position two and the third in position
        // four.
        EldarenUtil.showCollectionShopImg(
            exampleImg1,
            context,
            url1,
            resourceId1,
            spacing,
            0f,
            spacing,
            0f
        )
        EldarenUtil.showCollectionShopImg(
            exampleImg2,
            context,
            url2,
            resourceId2,
            0f,
            spacing,
            0f,
            0f
        )
        EldarenUtil.showCollectionShopImg(
            exampleImg3,
            context,
            url3,
            resourceId3,
            0f,
            0f,
            0f,
            spacing
        )
    }


}

/*
 * Binds one collection card in a square list, adjusting the base holder's binding for the shop and
 * find square types. bindSquareType lets the base class bind first, then toggles views by square
 * type, fills the counts, owner and subscribe button, and chooses a background tint by how close
 * the collection's color is to white. It then picks a single-image or three-thumbnail cover
 * through updateOrderViews. A nested click listener keeps the collection info and the caller's
 * callback and reports subscribe requests. Every view is looked up from itemView on each bind, so
 * a recycled row shows only what this bind sets again.
 */
package com.obnevio.eldaren.adapter

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.view.AccountLookupUtils
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.evernote.ui.avatar.AvatarImageView
import com.evernote.util.ServiceLocator
import com.google.android.exoplayer2.util.UiUtils
import com.obnevio.eldaren.R
import com.obnevio.eldaren.bean.CollectionPublishItem
import com.obnevio.eldaren.bean.SolviraRoomInfo
import com.obnevio.eldaren.util.CountFormatter
import eldaren.model.SquareType
import app.util.AppUtils
import kotlin.math.abs

class CollectionShopViewHolder(mContext: Context, view: View) : BaseCollectionSquareViewHolder(mContext, view) {

    /**
     * Read once on first access and cached for the holder's lifetime, so every later bind compares
     * owners against the same account id.
     */
    private val selfUserId by lazy(LazyThreadSafetyMode.NONE) { ServiceLocator.accountManager().account.userId }
    private val whiteColor by lazy(LazyThreadSafetyMode.NONE) { "#FFFFFF" }

    //  设置对应布局可见性
    private fun updateOrderViews(view: View, count: Int) {
        // count 1 shows only the single image; count 2 hides both layouts; count 3 or more shows
        // the three-image group and hides the single image.
        view.findViewById<ImageView>(R.id.iv_order_view_only).visibility = if (count == 1) View.VISIBLE else View.GONE
        view.findViewById<LinearLayoutCompat>(R.id.ll_order_view_three).visibility = if (count == 1 || count == 2) View.GONE else View.VISIBLE
    }


    /**
     * Runs the base binding first so the type-specific visibility and text set below override it;
     * with a null collection only the type-level toggles above that check apply.
     */
    override fun bindSquareType(collectionPublishItem: CollectionPublishItem, collectorSquareType: SquareType, listener: ((id: String, isSubscribe: Boolean) -> Unit)?) {
        super.bindSquareType(collectionPublishItem, collectorSquareType, listener)

        itemView.findViewById<TextView>(R.id.tv_square_from).visibility = View.GONE
        // Adjust bindSquareType layout according to collectorSquareType
        val isShop = collectorSquareType == SquareType.SQUARE_SHOP
        // Shop rows show the combined attention text and hide the tag; every other type does the
        // reverse.
        itemView.findViewById<TextView>(R.id.tv_shop_fabulous).visibility = if (isShop) View.VISIBLE else View.GONE
        itemView.findViewById<RelativeLayout>(R.id.rv_shop_tag).visibility = if (isShop) View.GONE else View.VISIBLE
        // Cover height is 180 dp for shops and 125 dp otherwise, converted to pixels for the
        // current density.
        itemView.findViewById<View>(R.id.cover_img).minimumHeight = UiUtils.dpToPx(if (isShop) 180 else 125)

        val collectionInfo = collectionPublishItem.collection
        // Starts as light, so a missing background or color int falls back to the default tinted
        // drawable below.
        var isLightColor = true
        if (collectionInfo != null) {

            // 设置对应item布局要显示的view
            itemView.findViewById<TextView>(R.id.tv_square_fabulous).visibility = if (collectorSquareType == SquareType.SQUARE_FIND) View.VISIBLE else View.GONE
            itemView.findViewById<TextView>(R.id.tv_shop_fabulous).visibility = if (collectorSquareType == SquareType.SQUARE_SHOP) View.VISIBLE else View.GONE
            if (collectorSquareType == SquareType.SQUARE_SHOP) {
                // Shop rows put both counts into one formatted string resource; find and other
                // rows show only the like count.
                val subscribeCount = CountFormatter.formatCount(collectionInfo.subscribeTotal)
                val fabulousCount = CountFormatter.formatCount(collectionInfo.itemLikeTotal)
                itemView.findViewById<TextView>(R.id.tv_shop_fabulous).text = context.getString(R.string.eldaren_shop_item_attention, subscribeCount, fabulousCount)
            } else {
                itemView.findViewById<TextView>(R.id.tv_square_fabulous).text = CountFormatter.formatCount(collectionInfo.itemLikeTotal)
            }

            // Avatar and nickname are set only when summary info exists.
            collectionInfo.userSummaryInfo?.also { userInfo ->
                Glide.with(context).load(userInfo.avatarUrl).into(itemView.findViewById<AvatarImageView>(R.id.iv_square_user_head))
                itemView.findViewById<TextView>(R.id.tv_square_user_name).text = userInfo.nickName
            }

            val shopOwnerId = collectionInfo.userId
            AppUtils.logDebug("CollectionShopViewHolder isSelfShop selfUserId is ${selfUserId} ")
            AppUtils.logDebug("CollectionShopViewHolder isSelfShop shopOwnerId is ${shopOwnerId} ")

            // The subscribe button is hidden on the user's own collection; otherwise its icon
            // follows the current subscribe flag.
            if (shopOwnerId == selfUserId) {
                itemView.findViewById<ImageView>(R.id.iv_subscribe).visibility = View.GONE
            } else {
                itemView.findViewById<ImageView>(R.id.iv_subscribe).visibility = View.VISIBLE
                itemView.findViewById<ImageView>(R.id.iv_subscribe).setImageResource(if (collectionInfo.isSubscribe) R.drawable.ic_square_follow else R.drawable.ic_square_followed)
            }


            val colorString = collectionInfo.backgroundImage?.backgroundColor
            // An empty or unreadable color string gives white, which counts as light.
            val colorInt = collectionInfo.backgroundImage?.itemBackgroundColorInt
            // 判断背景颜色是否接近白色
            if (colorInt != null) {
                // Parsing white gives 0xFFFFFFFF, so each channel's distance from it is 255 minus
                // that channel of colorInt.
                val colorWhite = android.graphics.Color.parseColor(whiteColor)
                val maxValue = 255.0
                // Score closeness to white: 255 minus red and green distances from white weighted
                // 0.297 and 0.593; the blue distance goes to AccountLookupUtils.normalizedScoreTerm with weight 0.11. Example
                // #808080: 255 - 127*0.297 - 127*0.593 ≈ 142.0. The result must reach 0.8 to count
                // as light.
                val remaining = maxValue -
                        abs(((colorInt and 0xff0000) shr 16) - ((colorWhite and 0xff0000) shr 16)) * 0.297 -
                        abs(((colorInt and 0xff00) shr 8) - ((colorWhite and 0xff00) shr 8)) * 0.593
                isLightColor = AccountLookupUtils.normalizedScoreTerm(abs((colorInt and 0xff) - (colorWhite and 0xff)), 0.11, remaining, maxValue) >= 0.8f
            }

            //  如果是浅色背景则用默认蓝色
            if (isLightColor) {
                // Any exception from loading or tinting the drawable is caught here and the item
                // keeps its previous background.
                runCatching {
                    val drawable = ContextCompat.getDrawable(context, R.drawable.bg_eldaren_item)
                    drawable?.colorFilter = PorterDuffColorFilter(Color.parseColor("#90BACE"), PorterDuff.Mode.SRC_ATOP) // 设置颜色
                    itemView.background = drawable // 设置drawable 为item的背景
                }
            } else if (!colorString.isNullOrEmpty()) {
                applyBackgroundColor(colorString, itemView)
            }
            // Tag tint is set only on find rows: a fixed color on light backgrounds, else the
            // collection's label color when one is given.
            if (collectorSquareType == SquareType.SQUARE_FIND) {
                if (isLightColor) {
                    applyShopTagColor(itemView.findViewById<ImageView>(R.id.iv_shop_bg), "#00ABFF")
                } else {
                    val backgroundColorString = collectionInfo.backgroundImage?.labelColor
                    if (!backgroundColorString.isNullOrEmpty()) {
                        applyShopTagColor(itemView.findViewById<ImageView>(R.id.iv_shop_bg), backgroundColorString)
                    }
                }
            }

            // A custom background always uses the single image; a default background uses the
            // three-image group only with 3 or more thumbnails. Example: default background with 2
            // thumbnails falls to the single image with the background image.
            val isDefaultBackground = collectionInfo.isDefaultBackgroundImage
            val thumbnails = collectionInfo.itemImageThumbnails
            if (!isDefaultBackground) {
                updateOrderViews(itemView, 1)
                bindBackground(collectionInfo.backgroundImage, itemView.findViewById(R.id.iv_order_view_only), true)
            } else if (!thumbnails.isNullOrEmpty()) {
                if (thumbnails.size >= 3) {
                    // Passing the real size, always 3 or more here, shows the three-image group.
                    updateOrderViews(itemView, thumbnails.size)
                    loadThumbnails(itemView.findViewById<ImageView>(R.id.iv_order_view_three_left), itemView.findViewById<ImageView>(R.id.iv_order_view_three_top), itemView.findViewById<ImageView>(R.id.iv_order_view_three_bottom), thumbnails)
                } else {
                    updateOrderViews(itemView, 1)
                    bindBackground(collectionInfo.backgroundImage, itemView.findViewById(R.id.iv_order_view_only), true)
                }
            } else {
                updateOrderViews(itemView, 1)
                bindBackground(collectionInfo.backgroundImage, itemView.findViewById(R.id.iv_order_view_only), true)
            }
            // A new listener is attached on each bind, replacing the one from the row's previous
            // item.
            itemView.findViewById<ImageView>(R.id.iv_subscribe).setOnClickListener(
                SubscribeClickListener(
                    collectionInfo,
                    this,
                    collectorSquareType,
                    collectionPublishItem,
                    listener
                )
            )
            itemView.findViewById<TextView>(R.id.tv_square_content).text = collectionInfo.collectionName
        }
    }

    /**
     * Captures the collection info and callback at bind time, so a click reports the state the row
     * was bound with.
     */
    private class SubscribeClickListener(
        private val info: SolviraRoomInfo,
        holder: CollectionShopViewHolder,
        collectorSquareType: SquareType,
        collectionPublishItem: CollectionPublishItem,
        private val listener: ((id: String, isSubscribe: Boolean) -> Unit)?
    ) : View.OnClickListener {

        /**
         * A null collectionGuid is passed as an empty string.
         */
        override fun onClick(v: View?) {
            // Fires only while not subscribed, so the callback always asks to subscribe; this
            // button never unsubscribes.
            if (!info.isSubscribe) listener?.invoke(info.collectionGuid.orEmpty(), !info.isSubscribe)
        }
    }
}

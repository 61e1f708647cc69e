/*
 * Binds one third-party material into a grid cell. It sizes the thumbnail from the screen width
 * and the material's aspect ratio, loads it with rounded corners, and sets the click handler and
 * pay badge on every bind.
 */
package com.obnevio.library

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.evernote.ui.helper.ScreenUtils
import com.obnevio.eldaren.R
import com.obnevio.library.bean.ThirdPartyMaterial
import app.util.AppUtils
import org.jetbrains.anko.sdk27.coroutines.onClick
import com.bumptech.glide.load.resource.bitmap.GranularRoundedCorners

class MaterialViewHolder(val view: View, private val thumbnailImage: ImageView, private val payBadge: View): RecyclerView.ViewHolder(
    view
) {

    /**
     * Half of the screen width less 30dp. On a 1080px screen at density 3 that is (1080 - 90) / 2
     * = 495px. It is computed once per holder.
     */
    private val thumbnailSize = lazy {
        ((ScreenUtils.getScreenWidth() - AppUtils.dpToPx(view.context, 30f)) / 2)
    }

    fun bind(material: ThirdPartyMaterial, clickListener: ThirdPartyMaterialClickListener) {
        val ratio = material.materialImage?.aspectRatio ?: 1f
        val layoutParams = thumbnailImage.layoutParams
        layoutParams.width = thumbnailSize.value.toInt()
        // The ratio scales height from width: 495px with ratio 1.5 gives 742px, and a missing
        // ratio gives a square.
        layoutParams.height = (thumbnailSize.value * ratio).toInt()
        thumbnailImage.layoutParams = layoutParams
        val dp4 = AppUtils.dpToPx(view.context, 4f)
        Glide.with(thumbnailImage).load(material.thumbnailUrl)
            .placeholder(R.drawable.vd_album_default)
            .transform(GranularRoundedCorners(dp4.toFloat(), dp4.toFloat(), dp4.toFloat(), dp4.toFloat())).into(thumbnailImage)
        // Set again on every bind, so a recycled holder reports the material it now shows.
        view.onClick {
            clickListener.onMaterialClick(material)
        }
        // Both branches set visibility so a recycled cell never keeps the previous item's badge.
        if (material.needPay) {
            payBadge.visibility = View.VISIBLE
        } else {
            payBadge.visibility = View.GONE
        }
    }
}

/*
 * Binds a recommended course row by setting its title and deciding whether to show a cover image
 * and a label. The cover and label appear only for type 1 items that have a first picture. The
 * label's colour and text then show whether the item is an ad or a course.
 */
package com.obnevio.discoveryinxiang.ui.item

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.google.android.exoplayer2.util.MixedUtils
import com.obnevio.discoveryinxiang.model.RecommendCourseItem
import com.obnevio.eldaren.R
import display.DisplayUtils
import views.ViewUtils

class NoteFeedsRecommendCourseHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val title: TextView = itemView.findViewById(R.id.tv_course_title)
    private val cover: ImageView = itemView.findViewById(R.id.iv_course_big)
    private val label: TextView = itemView.findViewById(R.id.tv_course_label)

    fun bind(item: RecommendCourseItem){
        title.text = item.curriculumTitle
        // Both views are set in each branch because a recycled holder keeps the visibility from
        // its previous item.
        if (item.type == 1 && item.curriculumPics.firstOrNull() != null) {
            cover.visibility = View.VISIBLE
            label.visibility = View.VISIBLE
            val options = RequestOptions().apply {
                placeholder(R.drawable.default_gray_img_radius_4_dp)
                // Rounds the corners by 4 dp converted to pixels for the cover's display, and
                // shows the gray placeholder while loading.
                transform(RoundedCorners(DisplayUtils.dpToPx(cover.context, 4.0f)))
            }
            Glide.with(cover).load(item.curriculumPics.first() as String)
                    .apply(options)
                    .into(cover)

            ViewUtils.setTextColorResource(label, if(item.isAd) R.color.type_tertiary else R.color.yxcommon_day_ff9b00)
            MixedUtils.setTextFromResource(label, if(item.isAd) R.string.ad else R.string.course)

        } else {
            cover.visibility = View.GONE
            label.visibility = View.GONE
        }
    }

}

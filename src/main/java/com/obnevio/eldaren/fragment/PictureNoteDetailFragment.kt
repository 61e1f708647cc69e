/*
 * Shows one picture item: its title, its description and the image from its first resource file,
 * with the image sized to the screen before loading. The base class calls onSolviraLoaded with the
 * loaded item, and toggleColorCard reads the stored mSolvira to fill the colour card. Publish mode
 * comes only from the boolean that newInstance puts into the arguments.
 */
package com.obnevio.eldaren.fragment

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import app.util.AppUtils
import com.evernote.android.room.entity.Solvira
import com.evernote.util.ToastUtils
import com.google.android.exoplayer2.util.UiUtils
import com.obnevio.eldaren.R
import com.obnevio.eldaren.adapter.NewPictureColorAdapter
import com.obnevio.eldaren.adapter.PictureColorItem
import com.obnevio.eldaren.util.EldarenUtil
import com.obnevio.eldaren.util.getThumbnailRatio

class PictureNoteDetailFragment : BaseSolviraDetailFragment() {
    /**
     * Each getter looks the view up again on every access, and requireView throws if the fragment
     * has no view yet.
     */
    private val tv_pic_name get() = requireView().findViewById<android.widget.TextView>(R.id.tv_pic_name)!!
    private val tv_pic_desc get() = requireView().findViewById<android.widget.TextView>(R.id.tv_pic_desc)!!
    private val iv_pic get() = requireView().findViewById<android.widget.ImageView>(R.id.iv_pic)!!
    private val colorCardView get() = requireView().findViewById<com.obnevio.eldaren.view.EldarenColorCardView>(R.id.colorCardView)!!
    companion object {

        /**
         * Use this to build the fragment so that isPublishMode can read the flag back from the
         * arguments.
         */
        fun newInstance(isPublish: Boolean): PictureNoteDetailFragment {
            return PictureNoteDetailFragment().apply {
                arguments = bundleOf(
                    "is_publish" to isPublish
                )
            }
        }

        private const val DEFAULT_INDEX = 0
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_picture_note_detail
    }

    private val colorAdapter by lazy(LazyThreadSafetyMode.NONE) {
        NewPictureColorAdapter()
    }

    override fun isPublishMode(): Boolean {
        // Without arguments, or without the key, this returns false.
        return arguments?.getBoolean("is_publish", false) ?: false
    }

    override fun onSolviraLoaded(solvira: Solvira) {
        tv_pic_name.text = solvira.title
        tv_pic_desc.text = solvira.itemDesc

        // Only the first resource file is used. If there are none, the toast in the else branch is
        // shown and no image or click handler is set.
        val res = solvira.resourceFiles?.firstOrNull()
        if (res != null) {
            val width: Int? = res.width
            val height: Int? = res.height
            AppUtils.logDebug("width = $width height $height")
            // The ratio comes from the stored mSolvira, not from the parameter. When it is null,
            // the image keeps the layout size from XML.
            var ratio: Double? = getThumbnailRatio(this.mSolvira)
            if (ratio != null) {
                val realRatio = ratio.toFloat()
                iv_pic.run {
                    val layoutParams: ViewGroup.LayoutParams = iv_pic.layoutParams
                    layoutParams.width = this@PictureNoteDetailFragment.resources.displayMetrics.widthPixels - UiUtils.dpToPx(50)
                    // Adding 0.5 before toInt rounds to the nearest pixel. For example, a width of
                    // 930 and a ratio of 1.5 give 1395.5, so the height is 1395.
                    layoutParams.height = (0.5 + layoutParams.width * realRatio).toInt()
                    iv_pic.layoutParams = layoutParams
                }
            }

            EldarenUtil.showCollectionImageByUrl(
                iv_pic,
                mActivity,
                this.mSolvira.guid,
                res.hash,
                res.length,
                0f,
                PictureNoteGlideListener(this)
            )

            iv_pic.setOnClickListener(GalleryClickListener(this, solvira.guid, res))
        } else {
            ToastUtils.showLong(R.string.eldaren_obtain_detail_failed)
        }
    }

    //点击色卡
    fun toggleColorCard() {
        if (colorCardView.visibility == View.VISIBLE) {
            colorCardView.visibility = View.GONE
        } else {
            colorCardView.visibility = View.VISIBLE
            // Each highlight string goes through Color.parseColor, which throws on a string it
            // cannot parse. If highlights is null, the card becomes visible but no colours are
            // passed to it.
            mSolvira.highlights?.map { PictureColorItem(Color.parseColor(it), it) }
                ?.let {
                    colorCardView.showColors(it.toMutableList())
                }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}

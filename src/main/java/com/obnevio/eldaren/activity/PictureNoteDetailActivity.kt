/*
 * Shows a picture note once the base activity hands over the loaded note: the title goes into a
 * text view, the first resource file is shown as an image sized from the note's thumbnail ratio,
 * and only after that image request finishes, with success or failure, are the note's highlight
 * colors loaded into a horizontal swatch list. The `solvira` field read here comes from the base
 * class. `start` opens the screen by note guid.
 */
package com.obnevio.eldaren.activity

import android.app.Activity
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.evernote.android.room.entity.Solvira
import com.evernote.android.room.entity.SolviraRes
import com.evernote.util.ToastUtils
import com.obnevio.eldaren.R
import com.obnevio.eldaren.adapter.PictureColorItem
import com.obnevio.eldaren.adapter.PictureColorAdapter
import app.util.AppUtils
import com.obnevio.eldaren.util.EldarenUtil
import com.obnevio.eldaren.util.getThumbnailRatio
import display.DisplayUtils
import org.jetbrains.anko.intentFor

class PictureNoteDetailActivity : BaseSolviraDetailActivity() {
    /**
     * Each getter looks the view up again on every access, and `!!` throws if the layout lacks
     * that id.
     */
    private val tv_solvira_title get() = findViewById<android.widget.TextView>(R.id.tv_solvira_title)!!
    private val iv_content get() = findViewById<android.widget.ImageView>(R.id.iv_content)!!
    private val rv_colors get() = findViewById<RecyclerView>(R.id.rv_colors)!!

    /**
     * Built on first use with no locking.
     */
    private val colorAdapter: PictureColorAdapter by lazy(LazyThreadSafetyMode.NONE) {
        PictureColorAdapter()
    }

    override fun getRelatedIds(): ArrayList<Int> {
        return arrayListOf(
            R.id.eldaren_detail_menu_access_web,
            R.id.eldaren_detail_menu_original_link,
            R.id.eldaren_detail_menu_resize_font,
            R.id.eldaren_detail_refresh
        )
    }

    override fun onTitleSet(title: String) {
        tv_solvira_title.text = title
    }

    override fun onSolviraLoaded(solvira: Solvira) {
        tv_solvira_title.text = solvira.title
        // Only the first resource file is shown; a null or empty list both end in the failure
        // toast.
        val res = solvira.resourceFiles?.firstOrNull()
        if (res != null) {
            showImage(res)
        } else {
            ToastUtils.show(R.string.eldaren_obtain_detail_failed)
        }

    }

    override fun getLayoutId(): Int = R.layout.activity_picture_note_detail

    private fun setupColorList() {
        rv_colors.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        rv_colors.adapter = colorAdapter
        rv_colors.addItemDecoration(object : RecyclerView.ItemDecoration() {
            private val spanCount: Int = 4
            // Gap that spreads spanCount 60dp swatches across the width minus 25dp side margins
            private val spaceInItem =
                (resources.displayMetrics.widthPixels - DisplayUtils.dpToPx(25) * 2 -
                        DisplayUtils.dpToPx(60) * spanCount) / (spanCount - 1)

            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                val index = parent.getChildAdapterPosition(view)
                // Positions 3, 7, 11… end a group of four and get no right gap; position 5 (5 % 4
                // = 1) gets spaceInItem. A position of -1 gives -1 % 4 = -1, so it also gets the
                // gap.
                if (index % spanCount == spanCount - 1) {
                    outRect.right = 0
                } else {
                    outRect.right = spaceInItem
                }
            }

        })
        // Color.parseColor throws on any string it cannot parse; null highlights leave the adapter
        // untouched.
        solvira.highlights?.map { PictureColorItem(Color.parseColor(it), it) }?.let {
            colorAdapter.setData(it)
        }
    }

    private fun showImage(res: SolviraRes) {
        AppUtils.logDebug("width = ${res.width} height ${res.height}")
        val ratio = solvira.getThumbnailRatio()
        // Without a ratio the view keeps its layout size.
        if (ratio != null) {
            val layoutParams = iv_content.layoutParams
            layoutParams.width = resources.displayMetrics.widthPixels - DisplayUtils.dpToPx(50)
            // Rounds to the nearest pixel: a 930px width and a 0.75 ratio give 697.5 + 0.5, so
            // 698.
            layoutParams.height = (ratio * layoutParams.width + 0.5).toInt()
            iv_content.layoutParams = layoutParams
        }
        EldarenUtil.showCollectionImageByUrl(
            iv_content,
            this@PictureNoteDetailActivity,
            solvira.guid,
            res.hash,
            res.length,
            0f,
            object : RequestListener<Drawable> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable>?,
                    isFirstResource: Boolean
                ): Boolean {
                    // The swatches are set up whether or not the image loads.
                    setupColorList()
                    // Returning false leaves Glide to apply its own result or error handling to
                    // the target.
                    return false
                }

                override fun onResourceReady(
                    resource: Drawable?,
                    model: Any?,
                    target: Target<Drawable>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean
                ): Boolean {
                    setupColorList()
                    return false
                }

            }
        )

    }

    companion object {
        fun start(activity: Activity?, solviraGuid: String) {
            // A null or finishing activity launches nothing; otherwise the guid travels under the
            // SOLVIRA_GUID extra.
            if (activity != null && !activity.isFinishing) {
                activity.startActivity(
                    activity.intentFor<PictureNoteDetailActivity>("SOLVIRA_GUID" to solviraGuid)
                )
            }
        }
    }

}

/*
 * Builds each page in code when the pager asks for a position and removes it when the pager lets
 * it go. The page view itself is the key object handed back to the pager. Both listeners can be
 * set or replaced at any time, because a click reads whichever listener is current.
 */
package com.obnevio.album.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import com.bumptech.glide.Glide
import com.obnevio.album.bean.AlbumFile

/**
 * Pages of full pictures for the album preview. A click on a page goes to the item click listener,
 * one on its picture to the tap listener.
 */
class PreviewAdapter(private val context: Context, private val files: List<AlbumFile>) : PagerAdapter() {

    private var onItemClickListener: View.OnClickListener? = null
    private var onItemTapListener: View.OnClickListener? = null

    fun setOnItemClickListener(listener: View.OnClickListener?) {
        onItemClickListener = listener
    }

    fun setOnItemTapListener(listener: View.OnClickListener?) {
        onItemTapListener = listener
    }

    override fun getCount() = files.size

    /**
     * The key is the FrameLayout returned by instantiateItem, so identity is the right test.
     */
    override fun isViewFromObject(view: View, obj: Any) = view === obj

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val page = FrameLayout(context)
        val image = ImageView(context)
        image.scaleType = ImageView.ScaleType.FIT_CENTER
        page.addView(image, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        val file = files[position]
        // Glide is tied to the image view and loads from the URI, or from the path when the URI is
        // null.
        Glide.with(image).load(file.getUri() ?: file.getPath()).into(image)
        page.setOnClickListener { onItemClickListener?.onClick(it) }
        image.setOnClickListener { onItemTapListener?.onClick(it) }
        container.addView(page)
        return page
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        // obj is the page that instantiateItem added for this position.
        container.removeView(obj as View)
    }
}

/*
 * Tile view for one theme that inflates its layout into itself and exposes setters the adapter
 * calls on bind. setData first hides the overlays, then reveals them by status and selection, and
 * sets the badge from permission. Thumbnails come either from a URL loaded through Glide with auth
 * headers or from a bitmap set directly. setProgress feeds the ring shown during loading.
 */
package com.evernote.ui.long_image.theme

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.obnevio.eldaren.R
import com.bumptech.glide.load.model.GlideUrl

class ThemeItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    /**
     * Each access searches the children again rather than caching. The !! throws if the inflated
     * layout lacks the id.
     */
    private val gray_background get() = findViewById<View>(R.id.gray_background)!!
    private val loading get() = findViewById<com.evernote.ui.long_image.RingProgressView>(R.id.loading)!!
    private val download get() = findViewById<View>(R.id.download)!!
    private val selected get() = findViewById<View>(R.id.selected)!!
    private val vip_badge get() = findViewById<View>(R.id.vip_badge)!!
    private val thumbnail get() = findViewById<android.widget.ImageView>(R.id.thumbnail)!!

    init {
        // Must run before any getter above is used, since the getters search this view's children.
        inflate(context, R.layout.long_image_preview_theme_item, this)
    }

    fun setData(themeData: ThemeItem) {
        // Resetting first stops a recycled tile from keeping a previous item's overlays.
        gray_background.visibility = View.GONE
        loading.visibility = View.GONE
        download.visibility = View.GONE
        selected.visibility = View.GONE

        when (themeData.status) {
            ActionStatus.Loading -> {
                loading.visibility = View.VISIBLE
                gray_background.visibility = View.VISIBLE
            }
            ActionStatus.Download -> {
                download.visibility = View.VISIBLE
            }
            else -> {
            }
        }

        // Applied after status, so selection adds the gray background and check mark on top of any
        // status. For example, Download plus selected shows download, gray and selected together.
        if (themeData.isSelected) {
            gray_background.visibility = View.VISIBLE
            selected.visibility = View.VISIBLE
        }

        // The badge is visible exactly when the item lacks permission.
        vip_badge.visibility = if (themeData.hasPermission) View.GONE else View.VISIBLE
    }

    fun setProgress(progress: Int) {
        loading.setCurrentProgress(progress)
    }

    /**
     * A non-null URL starts a Glide load with the auth headers, the default album drawable as
     * placeholder and error image, and center crop. A null URL clears the image instead.
     */
    fun setThumbnail(themeUrl: String?) {
        themeUrl?.let {
            Glide.with(thumbnail).load(
                GlideUrl(
                    it,
                    AuthTokenHeaders.instance
                )
            ).apply(
                RequestOptions()
                    .placeholder(R.drawable.vd_album_default)
                    .error(R.drawable.vd_album_default)
                    .centerCrop()
            ).into(thumbnail)
        } ?: apply {
            thumbnail.setImageBitmap(null)
        }
    }

    fun setThumbnail(bitmap: Bitmap?) {
        // A null bitmap leaves the current image unchanged.
        bitmap?.let {
            thumbnail.setImageBitmap(it)
        }
    }
}

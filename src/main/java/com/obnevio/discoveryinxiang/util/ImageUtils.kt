package com.obnevio.discoveryinxiang.util

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ui.DialogWindowUtil

/**
 * Captures of views and list items for share cards, the hand-over of such a capture to the next
 * screen, and the loading dialog shown meanwhile.
 */
object ImageUtils {

    private const val TAG = "ImageUtils"
    private const val EXTRA_BITMAP_KEY = "extra_share_bitmap_key"

    /** Bitmaps are too big for an Intent; they wait here under the key the Intent carries. */
    private val bitmaps = HashMap<Long, Bitmap>()
    private var nextKey = 0L

    fun showLoading(activity: Activity, messageRes: Int, cancelable: Boolean = true,
                    listener: DialogInterface.OnCancelListener? = null) {
        LoadingDialogHelper.show(activity, messageRes, cancelable, false, listener)
    }

    fun dismissLoading() {
        LoadingDialogHelper.dismiss()
    }

    /**
     * Draws the view on white; a scroll container is drawn with its whole content, not only the
     * visible part. Null when the view has not been laid out.
     */
    fun captureView(view: View?): Bitmap? {
        if (view == null) {
            return null
        }
        val height = if (view is ViewGroup && view.childCount == 1 && view.getChildAt(0).height > view.height) {
            view.getChildAt(0).height
        } else {
            view.height
        }
        if (view.width <= 0 || height <= 0) {
            return null
        }
        val bitmap = Bitmap.createBitmap(view.width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.WHITE)
        view.draw(canvas)
        return bitmap
    }

    @Synchronized
    fun putBitmap(intent: Intent, bitmap: Bitmap?) {
        if (bitmap == null) {
            return
        }
        val key = nextKey++
        bitmaps[key] = bitmap
        intent.putExtra(EXTRA_BITMAP_KEY, key)
    }

    /** Takes the bitmap put for this Intent; a second call gives null. */
    @Synchronized
    fun getCardBitmap(intent: Intent?): Bitmap? {
        if (intent == null || !intent.hasExtra(EXTRA_BITMAP_KEY)) {
            return null
        }
        return bitmaps.remove(intent.getLongExtra(EXTRA_BITMAP_KEY, -1L))
    }

    fun setCount(view: TextView, count: Int) {
        view.text = DialogWindowUtil.formatCount(count)
    }

    /** Adds the utm_source of a share channel to the url. */
    fun buildShareUrl(url: String, utmSource: String): String =
        Uri.parse(url).buildUpon().appendQueryParameter("utm_source", utmSource).build().toString()

    /** Scales a web excerpt capture to the screen width, keeping its proportions. */
    fun transformBitmap(bitmap: Bitmap, context: Context, height: Int): Bitmap {
        val screenWidth = context.resources.displayMetrics.widthPixels
        if (bitmap.width <= 0 || bitmap.width == screenWidth) {
            return bitmap
        }
        val scaledHeight = (height.toLong() * screenWidth / bitmap.width).toInt()
        return Bitmap.createScaledBitmap(bitmap, screenWidth, maxOf(scaledHeight, 1), true)
    }

    /**
     * The same services for Java callers and the share card screens.
     */
    object ViewCapturer {

        @JvmStatic
        @JvmOverloads
        fun showLoading(activity: Activity, messageRes: Int, cancelable: Boolean = true,
                        listener: DialogInterface.OnCancelListener? = null) {
            ImageUtils.showLoading(activity, messageRes, cancelable, listener)
        }

        @JvmStatic
        fun dismissLoading() {
            ImageUtils.dismissLoading()
        }

        @JvmStatic
        fun captureView(view: View?): Bitmap? = ImageUtils.captureView(view)

        @JvmStatic
        fun putBitmap(intent: Intent, bitmap: Bitmap?) {
            ImageUtils.putBitmap(intent, bitmap)
        }

        @JvmStatic
        fun getBitmapFromIntent(intent: Intent?): Bitmap? = ImageUtils.getCardBitmap(intent)

        @JvmStatic
        fun addUtmParam(url: String, utmSource: String): String = ImageUtils.buildShareUrl(url, utmSource)

        @JvmStatic
        fun log(message: String) {
            Log.i(TAG, message)
        }

        @JvmStatic
        fun captureItemRange(recyclerView: RecyclerView, start: Int, end: Int, whiteBackground: Boolean): Bitmap? =
            captureItems(recyclerView, start, end, whiteBackground)

        /**
         * Binds the adapter items start..end into fresh holders at the list's width and draws them
         * one under another. Null when the range is empty or the list has no adapter.
         */
        @JvmStatic
        fun captureItems(recyclerView: RecyclerView, start: Int, end: Int, whiteBackground: Boolean): Bitmap? {
            @Suppress("UNCHECKED_CAST")
            val adapter = recyclerView.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>? ?: return null
            val width = recyclerView.width
            if (start < 0 || end < start || end >= adapter.itemCount || width <= 0) {
                return null
            }
            val views = ArrayList<View>()
            var height = 0
            for (position in start..end) {
                val holder = adapter.createViewHolder(recyclerView, adapter.getItemViewType(position))
                adapter.onBindViewHolder(holder, position)
                val itemView = holder.itemView
                itemView.measure(
                    View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                )
                itemView.layout(0, 0, itemView.measuredWidth, itemView.measuredHeight)
                views.add(itemView)
                height += itemView.measuredHeight
            }
            if (height <= 0) {
                return null
            }
            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            if (whiteBackground) {
                canvas.drawColor(Color.WHITE)
            }
            var top = 0
            for (itemView in views) {
                canvas.save()
                canvas.translate(0f, top.toFloat())
                itemView.draw(canvas)
                canvas.restore()
                top += itemView.height
            }
            return bitmap
        }
    }
}

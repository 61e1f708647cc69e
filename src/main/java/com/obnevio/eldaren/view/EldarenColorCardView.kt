/*
 * Inflates a color card into this FrameLayout and fills a horizontal list with picture colors.
 * Tapping a color moves a small bubble above it, shows that color's name and swatch, and copies
 * the name to the clipboard. Tapping the inflated card itself hides the whole view through
 * CardDismissListener. Child views are looked up once and kept in a lazily created map, so
 * showColors and its click callback reuse the same references on each tap. The ids that showColors
 * needs come from the layout inflated in init.
 */
package com.obnevio.eldaren.view

import android.content.ClipData
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evernote.Evernote
import com.evernote.util.SystemServices
import com.evernote.util.ToastUtils
import com.google.android.exoplayer2.util.UiUtils
import com.obnevio.eldaren.R
import com.obnevio.eldaren.adapter.NewPictureColorAdapter
import com.obnevio.eldaren.adapter.PictureColorItem
import app.util.AppUtils

class EldarenColorCardView @JvmOverloads constructor(context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr, 0) {

    /**
     * Maps a view id to the child found for it. A null lookup result is stored too, but a stored
     * null reads the same as a missing entry, so that id is searched again next time.
     */
    private var viewCache: HashMap<Int, View?>? = null

    init {
        // Inflated with no parent, so the layout root's own params are not applied; it is then
        // added as a child of this frame.
        val colorView = LayoutInflater.from(context).inflate(R.layout.layout_collector_color_card, null)
        // Clicks on the card content hide this whole view.
        colorView.setOnClickListener(CardDismissListener(this))
        addView(colorView)
    }

    fun showColors(list: List<PictureColorItem>) {
        val bubbleLt = getChildView(R.id.bubbleLt) as LinearLayout
        // INVISIBLE rather than GONE keeps the bubble measured, so its width is known when the
        // first tap positions it.
        bubbleLt.visibility = View.INVISIBLE

        val adapter = NewPictureColorAdapter().apply {
            val rvColors = getChildView(R.id.rv_colors) as RecyclerView
            // The layout manager and adapter are attached before the items are replaced.
            rvColors.layoutManager = SmoothScrollLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            rvColors.adapter = this
            replaceItems(list)
            // position indexes the same list passed to showColors, which the callback reads below.
            setClickListener { position, view ->
                if (bubbleLt.visibility != View.VISIBLE) {
                    bubbleLt.visibility = View.VISIBLE
                }

                // 调整小气泡显示位置
                val lt =  (bubbleLt.layoutParams as ViewGroup.MarginLayoutParams)
                val width = view.width
                val pos = IntArray(2)
                view.getLocationInWindow(pos)
                // Centers the bubble over the tapped item. For example, an item at window x 300
                // with width 80 and a bubble width of 60 gives 300 - 30 + 40 = 310. The bubble
                // then spans 310 to 370, and its middle at 340 matches the item's middle.
                val leftMargin = pos.first() - (bubbleLt.width) / 2
                lt.leftMargin = leftMargin + width / 2
                bubbleLt.layoutParams = lt

                val colorInfo: PictureColorItem = list[position]
                (getChildView(R.id.colorTitleTv) as TextView).text = colorInfo.colorName.toString()
                // Swatch filled with the item's color and given 8dp rounded corners.
                getChildView(R.id.colorView)!!.background = GradientDrawable().apply {
                    setColor(colorInfo.color)
                    cornerRadius = UiUtils.dpToPx(8).toFloat()
                }
                // Black rounded backdrop behind the swatch, with the same 8dp radius.
                getChildView(R.id.colorBg)!!.background = GradientDrawable().apply {
                    cornerRadius = UiUtils.dpToPx(8).toFloat()
                    setColor(Color.BLACK)
                }
                // The bubble and swatch are already updated at this point, so a clipboard or toast
                // failure only logs an error and does not undo the selection display.
                runCatching {
                    SystemServices.getClipboardManager(Evernote.getAppContext())
                            .setPrimaryClip(ClipData.newPlainText(null, colorInfo.colorName))
                    ToastUtils.showWithGravity(R.string.eldaren_color_copy, 0, Toast.LENGTH_SHORT)
                    AppUtils.logDebug("复制颜色值成功")
                }.exceptionOrNull()?.let {
                    AppUtils.logError("复制颜色值失败", it)
                }
            }
        }
    }

    // 缓存已查找过的子 View
    fun getChildView(viewId: Int): View? {
        // The map is created on the first lookup.
        if (viewCache == null) viewCache = HashMap()
        var view = viewCache!![viewId]
        if (view == null) {
            // findViewById searches this view's whole subtree, including the card inflated in
            // init.
            view = findViewById(viewId)
            viewCache!![viewId] = view
        }
        return view
    }
}

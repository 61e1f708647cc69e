/*
 * Lays out at most four fixed-size portrait icons in a single row of a RecyclerView and animates
 * them between states. startAnimation stores a mode and a pivot index. For modes 1 and 2 it runs a
 * one-second ValueAnimator whose update listener is given this manager. On every layout pass
 * onLayoutChildren recycles all views and calls layoutItems, which places each item from mode,
 * pivotIndex and the current scale. Mode 1 grows a new first item, mode 2 shrinks the item at
 * pivotIndex, and any other mode is the resting row in which the fourth item is hidden.
 */
package com.evernote.ui.note

import android.animation.ValueAnimator
import android.content.Context
import android.view.View
import android.view.animation.LinearInterpolator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evernote.android.multishotcamera.util.ViewUtil
import logging.Logger2

/**
 * note: This class mainly implements function of RecycleView list by inherit LinearLayoutManager.
 */
class RtePortraitLayoutManager(context: Context) : LinearLayoutManager(context) {

    /** Scaling factor for expanding/collapsing layout, [0, 1].  */
    internal var scale: Float = 0.toFloat()

    //缩放比例

    internal var mode: Int = 0
    //操作方式 1-expand  2-collapse  3-reset
    internal var pivotIndex: Int = 0
    //0 1 2 3下标

    /**
     * Call back listener.
     */
    internal var listener: LayoutCallback? = null

    /**
     * Item width in pixels, converted from 27dp. Neighbouring items overlap, so each slot starts
     * itemSize - 15 pixels after the previous one. For example, 54 px gives a step of 39 px.
     */
    private var itemSize: Int = 0
    private var itemHeight: Int = 0

    /**
     * mode starts at 3, so any layout before the first animation uses the resting branch.
     */
    init {
        itemSize = ViewUtil.dpToPixels(context, 27.0f)
        itemHeight = ViewUtil.dpToPixels(context, 27.0f)
        mode = 3
    }

    /**
     * Do measurements on the item.
     */
    private fun measureItem(item: View) {
        // Forces every item to exactly itemSize by itemHeight, whatever its layout params say.
        item.measure(
                View.MeasureSpec.makeMeasureSpec(itemSize, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(itemHeight, View.MeasureSpec.EXACTLY))
    }

    /**
     * Small helper to reset the item transform properties.
     */
    private fun resetItemTransform(item: View) {
        // Removes alpha and scale that an earlier animated frame left on a view the recycler hands
        // out again.
        item.alpha = 1.0f
        item.scaleX = 1.0f
        item.scaleY = 1.0f
    }

    /**
     * Apply the actual expand/collapse layout transformations.
     */
    private fun layoutItems(recycler: RecyclerView.Recycler) {
        // Every branch lays out at most the first four adapter positions, so later items are never
        // attached, and position 3 is the only one that fades.
        when (mode) {
            // Expand with scale going from 0 to 1. At scale 0, items 1 to 3 stand where items 0 to
            // 2 stand at rest; at scale 1 the row equals the resting layout. Example with itemSize
            // 54, step 39 and scale 0.5: item 0 spans 0 to 27, item 1 starts at 19, item 2 starts
            // at 58, and item 3 stays at 78 with alpha 0.5.
            1 -> {

                val layoutCount = if (itemCount > 4) 4 else itemCount
                for (position in 0 until layoutCount) {
                    val item = recycler.getViewForPosition(position)
                    addView(item)
                    measureItem(item)

                    if (position == 0) {
                        val scaleIconSize = (itemSize * scale).toInt()
                        val startLeft = position * itemSize
                        // This replaces the exact size from measureItem for item 0 alone, making
                        // its measured width and height scale times the full size.
                        item.measure(
                                View.MeasureSpec.makeMeasureSpec(scaleIconSize, View.MeasureSpec.EXACTLY),
                                View.MeasureSpec.makeMeasureSpec((itemHeight * scale).toInt(), View.MeasureSpec.EXACTLY)
                        )
                        layoutDecoratedWithMargins(item, startLeft, 0, (scale * itemSize + startLeft).toInt(), itemHeight)
                        item.alpha = scale
                        item.scaleX = scale
                        item.scaleY = scale
                    } else if (position == 3) {
                        //正常显示
                        val left = (position - 1) * (itemSize - 15)
                        // Position 3 sits in the third slot, 2 * step, and fades and shrinks with
                        // 1 - scale, so it is fully gone at scale 1.
                        layoutDecoratedWithMargins(item, left, 0, left + itemSize, itemHeight)

                        //来隐藏
                        item.alpha = 1 - scale
                        item.scaleX = 1 - scale
                        item.scaleY = 1 - scale
                    } else {
                        //正常显示
                        val offset = (scale * (itemSize - 15)).toInt() + (position - 1) * (itemSize - 15)
                        // Items 1 and 2 slide right from their own resting slot minus one step by
                        // scale * step, truncated to whole pixels.
                        layoutDecoratedWithMargins(item, offset, 0, offset + itemSize, itemHeight)

                        resetItemTransform(item)
                    }
                }
            }
            // Collapse with scale going from 1 to 0. Items before pivotIndex stay put, the pivot
            // item shrinks in place, later items slide left one slot, and position 3 appears in
            // the third slot. Example with pivotIndex 1, step 39 and scale 0.25: item 1 is at 39
            // with alpha 0.25, item 2 starts at 48, and item 3 is at 78 with alpha 0.75.
            2 -> {
                val layoutCount = if (itemCount > 4) 4 else itemCount
                for (position in 0 until layoutCount) {
                    val item = recycler.getViewForPosition(position)
                    addView(item)
                    measureItem(item)

                    // The pivot test comes before the position 3 test, so with pivotIndex 3 the
                    // fourth item shrinks with scale instead of appearing.
                    if (position < pivotIndex) {
                        //正常显示
                        val offset = position * (itemSize - 15)
                        layoutDecoratedWithMargins(item, offset, 0, offset + itemSize, itemHeight)
                        resetItemTransform(item)
                    } else if (position == pivotIndex) {
                        val offset = position * (itemSize - 15)
                        layoutDecoratedWithMargins(item, offset, 0, offset + itemSize, itemHeight)
                        item.alpha = scale
                        item.scaleX = scale
                        item.scaleY = scale
                    } else if (position == 3) {
                        //正常显示
                        val offset = (position - 1) * (itemSize - 15)
                        layoutDecoratedWithMargins(item, offset, 0, offset + itemSize, itemHeight)

                        //来隐藏
                        item.alpha = 1 - scale
                        item.scaleX = 1 - scale
                        item.scaleY = 1 - scale

                    } else {
                        //正常显示
                        val offset = position * (itemSize - 15) - (1 - scale) * (itemSize - 15)
                        // The offset is a float here, and both edges are truncated separately, so
                        // the width can differ from itemSize by a pixel.
                        layoutDecoratedWithMargins(item, offset.toInt(), 0, (offset + itemSize).toInt(), itemHeight)
                        resetItemTransform(item)
                    }
                }
            }

            else -> {
                // The resting row, used for mode 3 and for any mode other than 1 or 2. Item 0 is
                // at 0, items 1 and 2 are at 39 and 78 for a step of 39, and item 3 is placed at
                // 78 but fully hidden.
                val layoutCount = if (itemCount > 4) 4 else itemCount
                for (position in 0 until layoutCount) {
                    val item = recycler.getViewForPosition(position)
                    addView(item)
                    measureItem(item)

                    if (position == 0) {
                        val offset = position * itemSize
                        layoutDecoratedWithMargins(item, offset, 0, offset + itemSize, itemHeight)
                        resetItemTransform(item)
                    } else if (position == 3) {
                        //隐藏
                        val offset = (position - 1) * (itemSize - 15)
                        layoutDecoratedWithMargins(item, offset, 0, offset + itemSize, itemHeight)

                        item.alpha = 0f
                        item.scaleX = 0f
                        item.scaleY = 0f
                    } else {
                        val offset = position * (itemSize - 15)
                        layoutDecoratedWithMargins(item, offset, 0, offset + itemSize, itemHeight)
                        resetItemTransform(item)
                    }
                }
            }
        }
    }

    /**
     * Starts the animation.

     * @param mode
     * @param pivotIndex
     */
    fun startAnimation(mode: Int, pivotIndex: Int) {
        // Modes 1 and 2 animate linearly over 1000 ms, from 0 to 1 for expand and from 1 to 0 for
        // collapse. Any other mode only stores mode and pivotIndex and starts no animator, so the
        // row changes only when something else requests a layout, as ResetPopupRunnable does with
        // notifyDataSetChanged.
        this.mode = mode
        this.pivotIndex = pivotIndex
        if (mode == 1) {
            val animator = ValueAnimator.ofFloat(0.0f, 1.0f)
            animator.interpolator = LinearInterpolator()
            animator.addUpdateListener(PortraitExpandListener(this))
            animator.duration = 1000
            animator.start()
        } else if (mode == 2) {
            val animator = ValueAnimator.ofFloat(1.0f, 0.0f)
            animator.interpolator = LinearInterpolator()
            animator.addUpdateListener(PortraitCollapseListener(this))
            animator.duration = 1000
            animator.start()
        }
    }

    /**
     * Sets the listener for this LayoutManager.

     * @param listener Listener awaiting LayoutManager events.
     */
    fun setListener(listener: LayoutCallback?) {
        this.listener = listener
    }

    /**
     * Called by the layout system to generate a default layout params instance.
     */
    override fun generateDefaultLayoutParams(): RecyclerView.LayoutParams {
        // These params are only defaults; measureItem sets the real size with exact specs.
        return RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT)
    }

    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State?) {
        try {
            // With zero items all existing views are recycled before returning. A null state
            // throws inside the try and is only logged.
            if (state!!.itemCount == 0) {
                removeAndRecycleAllViews(recycler)
                return
            }
            // Pre-layout passes return with no views added, so only the real pass places items.
            if (state.isPreLayout) {
                return
            }
            // Each pass starts from an empty row and rebuilds up to four views, which lets every
            // animation frame place items afresh from the current scale.
            removeAndRecycleAllViews(recycler)
            layoutItems(recycler)
        } catch (e: Exception) {
            // A failure in layoutItems is only logged at level 6; views added before it stay
            // attached.
            if (Logger2.isLoggable(6, null)) {
                Logger2.log(6, null, e, "【RtePortraitLayoutManager】【onLayoutChildren】error: ")
            }
        }

    }

    fun getListener(): LayoutCallback? {
        return listener
    }

    /**
     * The row never scrolls horizontally; layoutItems places every item at a computed offset.
     */
    override fun canScrollHorizontally(): Boolean {
        return false
    }
    fun getScale():Float{
        return scale
    }

    fun getPivotIndex():Int{
        return pivotIndex
    }
    /**
     * Unlike startAnimation, this stores the mode without starting an animator or requesting a
     * layout.
     */
    fun setMode(mode: Int){
        this.mode=mode
    }
    /**
     * The new scale shows only after the next layout pass reads it in layoutItems.
     */
    fun setScale(scale: Float){
        this.scale=scale
    }

    /**
     * Kept through setListener and returned by getListener; nothing in this class calls its
     * methods.
     */
    interface LayoutCallback {
        fun onComplete()

        fun remove(mode: Int)
    }
}

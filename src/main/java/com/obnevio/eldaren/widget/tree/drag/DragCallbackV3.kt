/*
 * An ItemTouchHelper drag callback for a tree list. It moves and highlights the dragged row and
 * reports the drag to a TreeAdapter. When the drag state begins, it records the start position and
 * calls collapse with it. The first draw outside a small dead zone calls saveSnapshot, and each
 * accepted onMove updates the target position. On idle, insertRange receives both positions, the
 * snapped flag and whether the move was horizontal, provided the last offsets passed a threshold;
 * expand is then called. Rows with a locked ancestor are refused as targets.
 */
package com.obnevio.eldaren.widget.tree.drag

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.Log
import android.view.View

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

import com.google.android.exoplayer2.util.UiUtils
import com.obnevio.eldaren.R
import com.obnevio.eldaren.widget.tree.TreeItem

import kotlin.math.abs

import tree.TreeAdapter

/**
 * All four drag directions are allowed and no swipe directions.
 */
class DragCallbackV3<T : TreeItem>(
    private val dragSwipe: TreeAdapter<T>
) : ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT,
    0) {

    private var dragDx = 0f
    private var dragDy = 0f
    /**
     * True from entering the drag state until the first draw outside the dead zone, so
     * saveSnapshot runs once per drag.
     */
    private var dragStarted: Boolean = false
    /**
     * Set when the halved rightward offset exceeds maxOffset, cleared on leftward drags and at
     * each drag start, and passed to insertRange.
     */
    private var snapped = false
    /**
     * Both positions are -1 outside a drag and are reset to -1 on idle.
     */
    private var fromPosition = -1
    private var toPosition = -1
    /**
     * These limits come from UiUtils.dpToPx. A move inside both thresholds counts as no drag.
     */
    private val maxOffset = UiUtils.dpToPx(50).toFloat()
    private val verticalThreshold = UiUtils.dpToPx(3)
    private val horizontalThreshold = UiUtils.dpToPx(5)
    /**
     * Its color is set on each draw: the drag background color in the drag state, transparent
     * otherwise.
     */
    private val dragPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * Reused on every frame to avoid allocating while drawing.
     */
    private val dragRect = RectF()

    /**
     * Puts a row back in its resting place with no elevation or background; a null view is
     * ignored.
     */
    private fun resetView(itemView: View?) {
        itemView?.apply {
            translationX = 0F
            translationY = 0F
            translationZ = 0F
        }
        itemView?.background = null
    }

    override fun isLongPressDragEnabled() = false

    override fun isItemViewSwipeEnabled() = false

    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ): Boolean {

        // A target inside a locked subtree is refused, so toPosition keeps its previous value.
        if (dragSwipe.getNode(target.absoluteAdapterPosition).hasLockedAncestor()) {
            return false
        }
        // Recorded only when the move is accepted, so the drop uses the last accepted target.
        toPosition = target.absoluteAdapterPosition
        dragSwipe.isExpanded(viewHolder.absoluteAdapterPosition,
            target.absoluteAdapterPosition)

        return true
    }

    override fun onChildDraw(
        canvas: Canvas,
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        dX: Float,
        dY: Float,
        actionState: Int,
        isCurrentlyActive: Boolean
    ) {
        Log.i("DragCallbackV3",
            "onChildDraw: isCurrentlyActive = $isCurrentlyActive ; actionState = $actionState")
        dragDx = dX
        dragDy = dY
        // Offsets inside both limits count as no drag. With limits of 10 px horizontal and 6 px
        // vertical, dX 8 and dY 4 reset the row and draw nothing.
        if (Math.abs(dX) < horizontalThreshold && Math.abs(dragDy) < verticalThreshold) {
            resetView(viewHolder?.itemView)
            return
        }
        if (dragStarted) {
            // Uses the row's position at the first frame that leaves the dead zone.
            dragSwipe.saveSnapshot(viewHolder.absoluteAdapterPosition)
            dragStarted = false
        }
        viewHolder.itemView?.apply {
            // Only the drag state moves and raises the row; in any other state the row is put back
            // in place.
            if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
                dragPaint.color = ContextCompat.getColor(context, R.color.eldaren_drag_bg)
                translationX = dX
                translationY = dY
                // The positive Z lifts the row above its neighbours while it follows the finger.
                translationZ = 2F
                background =
                    ContextCompat.getDrawable(context, R.drawable.bg_label_drag_drawable)
            } else {
                dragPaint.color = Color.TRANSPARENT
                resetView(this)
            }
        }

        // The highlight starts at the row's layout bounds, which exclude translation, so only its
        // left edge is moved below.
        dragRect.set(
            viewHolder.itemView.left.toFloat(),
            viewHolder.itemView.top.toFloat(),
            viewHolder.itemView.right.toFloat(),
            viewHolder.itemView.bottom.toFloat()
        )

        val layoutManager = recyclerView.layoutManager

        // From the last child back, finds the first other child whose top lies above the dragged
        // row's shifted top. For a row at top 200 with dragDy -50, the limit is 150, so a child at
        // 120 matches and one at 180 does not.
        val targetHolder = layoutManager?.let {
            val top = viewHolder.itemView.top
            var i = layoutManager.childCount
            var target: RecyclerView.ViewHolder? = null
            while (--i >= 0) {
                val child = layoutManager.getChildAt(i) ?: continue
                if (child == viewHolder.itemView) continue

                if (child.top < top + dragDy) {
                    target = recyclerView.getChildViewHolder(child)
                    break
                }
            }
            target
        }

        targetHolder?.let { its ->
            val targetLeft = its.itemView.left
            // Half the rightward offset shifts the highlight from the target's left edge. dragDx
            // 60 gives +30; with maxOffset 100 px, dragDx 240 gives 120, so the edge is capped at
            // +100 and snapped is set.
            val currentDx = dragDx / 2
            Log.i("DragCallbackV3",
                "onChildDraw: targetIndex = ${its.absoluteAdapterPosition}")
            Log.i("DragCallbackV3",
                "onChildDraw: left = ${viewHolder.itemView.left}  targetLeft = $targetLeft currentDx=$dragDx")
            if (dragDx > 0) {
                if (currentDx > maxOffset) {
                    dragRect.left = targetLeft + maxOffset
                    snapped = true
                } else {
                    dragRect.left = targetLeft + currentDx
                }
            } else {
                // A leftward drag moves the edge twice as fast from the row's own left edge, never
                // past 0: left 40 with dragDx -15 gives 10, and with -30 gives 0.
                dragRect.left = (dragDx * 2 + viewHolder.itemView.left).coerceAtLeast(0F)
                snapped = false
            }
        }
        // A corner radius of half the height makes both ends fully round; transparent paint draws
        // nothing visible.
        canvas.drawRoundRect(dragRect, dragRect.height() / 2, dragRect.height() / 2, dragPaint)
    }

    override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
        super.onSelectedChanged(viewHolder, actionState)
        if (actionState == ItemTouchHelper.ACTION_STATE_IDLE) {
            // The row is reset before the adapter hears about the drop.
            resetView(viewHolder?.itemView)
            // A drop counts only if the last offsets passed either threshold; the final argument
            // says whether the horizontal one was passed.
            if (abs(dragDx) > horizontalThreshold || abs(dragDy) > verticalThreshold) {
                dragSwipe.insertRange(fromPosition,
                    toPosition,
                    ArrayList(),
                    snapped,
                    abs(dragDx) > horizontalThreshold)
            }
            // expand runs on every idle, whether or not insertRange ran.
            dragSwipe.expand()
            toPosition = -1
            fromPosition = -1
        } else if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
            // Arms the one-time snapshot and clears snapped. Both positions start at the dragged
            // row, so a drop with no accepted move targets its own position.
            dragStarted = true
            snapped = false
            fromPosition = viewHolder?.absoluteAdapterPosition ?: -1
            toPosition = viewHolder?.absoluteAdapterPosition ?: -1
            dragSwipe.collapse(fromPosition)
        }
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {

    }

    /**
     * The dragged row must travel its full width or height before ItemTouchHelper looks for a
     * target to move over.
     */
    override fun getMoveThreshold(viewHolder: RecyclerView.ViewHolder) = 1.0f
}

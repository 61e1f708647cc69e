/*
 * An ItemTouchHelper callback that decides a drop from where the dragged row was last drawn. On
 * each draw it stores the latest offsets and finds the visible row whose vertical center lies
 * inside the dragged row's span shifted by the vertical offset; that row is kept as the target.
 * When the drag state begins it records the dragged row's left edge. On idle it compares the
 * target's left edge with that origin plus the horizontal offset, or, with no target, the
 * horizontal offset with 30 dp. Long-press drag and swipe are off, and every move is accepted.
 */
package com.obnevio.eldaren.widget.tree.drag

import android.graphics.Canvas
import android.util.Log

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

import com.google.android.exoplayer2.util.UiUtils
import com.obnevio.eldaren.widget.tree.TreeItem

import kotlin.math.abs

class DragCallbackV2<T : TreeItem> protected constructor(
) : ItemTouchHelper.SimpleCallback(0, 0) {

    /**
     * Last row found under the dragged row by onChildDraw, or null when none overlapped; read when
     * the selection goes idle.
     */
    private var targetViewHolder: RecyclerView.ViewHolder? = null
    private var dragging = false
    /**
     * Latest offsets passed to onChildDraw, in pixels from the row's resting position.
     */
    private var dragDx = 0f
    private var dragDy = 0f
    /**
     * Left edge of the dragged itemView when the drag began, or 0 when no holder was given.
     */
    private var originLeft = 0

    override fun isLongPressDragEnabled() = false

    override fun isItemViewSwipeEnabled() = false

    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ): Boolean {
        // Accepts every target without changing the adapter; the drop is decided later from
        // targetViewHolder.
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

        if (dragging) {
            viewHolder.bindingAdapterPosition
            throw NullPointerException()
        }
        dragDx = dX
        dragDy = dY
        Log.i("DragCallbackV2", "currentDY = $dragDy")

        // 标记当前的目标节点，在drop的时候用作目的位置
        targetViewHolder = recyclerView.layoutManager?.let { layoutManager ->
            val top = viewHolder.itemView.top
            val bottom = viewHolder.itemView.bottom
            // Walks the laid-out children from last to first, so when several match, the last one
            // in layout order wins.
            var i = layoutManager.childCount
            var target: RecyclerView.ViewHolder? = null
            while (--i >= 0) {
                val child = layoutManager.getChildAt(i) ?: continue
                // The dragged row is skipped so it cannot pick itself as the target.
                if (child == viewHolder.itemView) continue
                // Each edge is halved before adding, using integer division, so top 100 and bottom
                // 161 give 50 + 80 = 130.
                val centerY = (child.top / 2 + child.bottom / 2).toFloat()
                // The span is the dragged row shifted by dragDy: a row at 100..160 dragged by 70
                // covers 170..230, so a child centered at 200 matches.
                if (centerY > top + dragDy && centerY < bottom + dragDy) {
                    target = recyclerView.getChildViewHolder(child)
                    break
                }
            }
            // Null when no child's center falls in the span; the whole result is null when there
            // is no layout manager.
            target
        }

        Log.i("DragCallbackV2", "targetViewHolder index = ${targetViewHolder?.absoluteAdapterPosition}")
        Log.i("DragCallbackV2", "start top =${viewHolder.itemView.top}")
    }

    override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
        super.onSelectedChanged(viewHolder, actionState)
        if (actionState == ItemTouchHelper.ACTION_STATE_IDLE) {
            targetViewHolder?.let {
                it.absoluteAdapterPosition
                val toLeft = it.itemView.left
                Log.i("DragCallbackV2", "onDragged: originLeft = $originLeft; toLeft = $toLeft; currentDX = $dragDx")
                // The dragged row's left edge at the drop is its origin plus the horizontal
                // offset: origin 0, dragDx 40 and target left 32 give 32 >= 40, which is false.
                if (toLeft >= originLeft + dragDx) {
                    throw NullPointerException()
                } else {
                    throw NullPointerException()
                }
            } ?: run {
                // With no target, the horizontal offset is measured against 30 dp converted to
                // pixels.
                if (abs(dragDx) > UiUtils.dpToPx(30)) {
                    throw NullPointerException()
                }
                throw NullPointerException()
            }

        } else if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
            dragging = true
            // Stored so the drop can compare the target's left edge with where the drag started.
            originLeft = viewHolder?.itemView?.left ?: 0

            if (viewHolder != null) {
                viewHolder.absoluteAdapterPosition
            }
            throw NullPointerException()
        }
        // Records the state and whether a holder or its itemView was missing.
        Log.i("DragCallbackV2",
            "onSelectedChanged actionState = $actionState viewHolder is null : ${viewHolder == null || viewHolder.itemView == null}")
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {

    }

}

/*
 * Handles taps, long presses and scroll events on a SolviraTagFragment's tag tree. A tap opens
 * SolviraProxyActivity for the node's SolviraTag. A long press reuses one LabelOperatePopup stored
 * on the fragment and points its menu actions at the pressed node. It then copies the pressed row
 * into a bitmap and places the menu above or below that copy. A long press also turns off
 * pull-to-refresh, which onScrollEnd turns back on, and onScrollStart dismisses the popup.
 */
package com.obnevio.eldaren.fragment

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.widget.NestedScrollView
import com.evernote.android.room.entity.SolviraTag
import com.google.android.exoplayer2.util.UiUtils
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.obnevio.eldaren.R
import com.obnevio.eldaren.activity.SolviraProxyActivity
import com.obnevio.eldaren.bean.LabelItemBean
import com.obnevio.eldaren.dialog.ActionListDialogController.ActionItem
import com.obnevio.eldaren.dialog.ActionListDialogController
import com.obnevio.eldaren.popup.statusBarHeight
import com.obnevio.eldaren.util.EldarenTracker
import com.obnevio.eldaren.widget.LabelOperatePopup
import com.obnevio.eldaren.widget.tree.TreeItemListener
import com.obnevio.eldaren.widget.tree.TreeNode
import eldaren.model.SolviraTreeNode
import app.util.AppUtils

class TagTreeListener(
    private val fragment: SolviraTagFragment
) : TreeItemListener<SolviraTreeNode> {

    override fun onScrollStart() {
        fragment.dismissPopupWindow()
    }

    override fun onChildClick(view: View, data: TreeNode<SolviraTreeNode>, position: Int) {
        // With no attached context, requireActivity below would throw, so a detached fragment
        // ignores the tap.
        if (fragment.context == null) {
            return
        }
        // originData must be a SolviraTag or null. Any other type throws ClassCastException.
        val solviraTag = data.data?.getOriginData<SolviraTag>() as SolviraTag? ?: return
        EldarenTracker.sendEvent("tag", "child_tag_click", null)
        SolviraProxyActivity.start(
            fragment.requireActivity(),
            3, solviraTag
        )
    }

    override fun onChildLongClick(view: View, data: TreeNode<SolviraTreeNode>, position: Int) {
        // Nodes under a locked ancestor get no menu unless they are top-level; a locked top-level
        // node still reaches the popup, with its editing buttons hidden.
        if (data.hasLockedAncestor() && data.parent != null) {
            return
        }

        // The popup is built once and kept on the fragment, so later long presses reuse the same
        // window and views.
        if (fragment.getPopupWindow() == null) {
            fragment.setPopupWindow(
                LabelOperatePopup(
                    view.context
                )
            )
        }
        fragment.getPopupWindow()?.apply {
            // The listener is replaced on every long press, so the menu acts on the node and
            // position of this press rather than an earlier one.
            setClickListener { _, index ->
                when (index) {
                    0, 1 -> {
                        // Indexes 0 and 1 open the same dialog, and the flag is true only for 1.
                        fragment.showNewTagDialog(data, index == 1)
                    }
                    2 -> {
                        // Only LabelItemBean data supplies an emoji. Other node types or null data
                        // send an empty emoji code, and a missing title sends an empty name.
                        val iconPair = data.data as? LabelItemBean
                        val iconCode = iconPair?.nodeEmoji() ?: ""
                        val name = data.data?.nodeTitle() ?: ""
                        NewTagDialogFragment().apply {
                            arguments = Bundle().apply {
                                putInt("OPERATE_KEY", 102)
                                putString("EMOJI_KEY", iconCode)
                                putString("NODE_NAME_KEY", name)
                            }
                            resultListener = SolviraTagEmojiCallback(fragment, data, position)
                        }.show(fragment.childFragmentManager, "")
                    }
                    3 -> {
                        // Index 3 asks for confirmation first: deleteNode runs only from the
                        // confirm item's click, and that dialog then closes.
                        ActionListDialogController.ActionListDialog(
                            view.context, listOf(
                                ActionItem(
                                    fragment.getString(R.string.confirm),
                                    R.color.collector_login_out_text_color
                                )
                            ),
                            ActionItem(view.context.getString(R.string.cancel)),
                            5
                        ).apply {
                            itemClickListener = { _, dialog, _ ->
                                fragment.viewModelOf().deleteNode(
                                    data,
                                    fragment.tagAdapterOf()
                                )
                                dialog.dismiss()
                            }
                            negativeClickListener = null
                        }.show()
                    }
                    4 -> {
                        fragment.viewModelOf().setNodeSelected(data, fragment.tagAdapterOf())
                    }
                    else -> {
                        // Any index not matched above deletes the node at once, without the
                        // confirmation used for index 3.
                        fragment.viewModelOf().deleteNode(
                            data,
                            fragment.tagAdapterOf()
                        )
                    }
                }
            }
        }

        fragment.getPopupWindow()?.let {
            // The pressed view must be a ViewGroup whose first child is the row to copy; any other
            // view fails this cast.
            val anchor = (view as ViewGroup).getChildAt(0)
            // Because locked nodes with a parent returned early, isEdit is false only for a locked
            // top-level node. That node shows only the top button, with its alternate label.
            val isEdit = !data.hasLockedAncestor()
            val cntView = it.contentView
            val intArray = IntArray(2)
            cntView.findViewById<TextView>(R.id.btn_top).visibility = View.VISIBLE
            cntView.findViewById<TextView>(R.id.btn_top).text =
                if (isEdit) cntView.context.getString(R.string.eldaren_operate_top)
                else cntView.context.getString(R.string.eldaren_operate_cancel_top)
            cntView.findViewById<TextView>(R.id.btn_rename).visibility = if (isEdit) View.VISIBLE else View.GONE
            cntView.findViewById<TextView>(R.id.btn_delete_node).visibility = if (isEdit) View.VISIBLE else View.GONE
            cntView.findViewById<TextView>(R.id.btn_add_child_node).visibility = if (isEdit) View.VISIBLE else View.GONE
            cntView.findViewById<TextView>(R.id.btn_add_node).visibility = if (isEdit) View.VISIBLE else View.GONE

            // 获取标签距离底部和顶部的距离
            anchor.getLocationOnScreen(intArray)
            AppUtils.logDebug("LabelOperatePopupWindow, distanceAnchorToScreen = ${intArray[1]}")
            // createBitmap throws if the anchor's measured width or height is 0, so the row must
            // already be laid out. The snapshot is later shown in iv_anchor as a copy of the
            // pressed row.
            val backGroundBitmap = Bitmap.createBitmap(
                anchor.measuredWidth,
                anchor.measuredHeight,
                Bitmap.Config.ARGB_8888
            )
            val backGroundCanvas = Canvas(backGroundBitmap)
            anchor.draw(backGroundCanvas)
            backGroundCanvas.save()
            val anchorHeight = anchor.measuredHeight
            val anchorWidth = anchor.measuredWidth
            // Space between the status bar and the row's top edge, in which the menu may fit above
            // the row.
            val distanceAnchorToTop = intArray[1] - cntView.context.statusBarHeight
            val margin = UiUtils.dpToPx(5)
            // measure(0, 0) passes UNSPECIFIED specs, which gives the list's natural height before
            // it has been shown.
            cntView.findViewById<LinearLayout>(R.id.ll_operate_list).measure(0, 0)
            val operateListHeight = cntView.findViewById<LinearLayout>(R.id.ll_operate_list).measuredHeight
            AppUtils.logDebug("LabelOperatePopupWindow, ll_operate_list height = $operateListHeight")
            AppUtils.logDebug("LabelOperatePopupWindow, distanceAnchorToTop = $distanceAnchorToTop")
            AppUtils.logDebug("LabelOperatePopupWindow, anchor height = ${anchor.measuredHeight}")
            AppUtils.logDebug("LabelOperatePopupWindow, bitmap height = ${backGroundBitmap?.height}")
            // Example: a row at y 800 with a 60 px status bar gives 740. With a margin of 15 and a
            // list height of 400, 400 < 710, so the menu goes above. A list 720 tall would go
            // below instead.
            val canShowTop = operateListHeight < distanceAnchorToTop - margin * 2
            val root = cntView.findViewById<ConstraintLayout>(R.id.ll_root)
            ConstraintSet().apply {
                clone(root)
                // The popup is reused, so the bottom links of its last showing go first.
                clear(R.id.sv_operate_list, ConstraintSet.BOTTOM)
                clear(R.id.fl_anchor, ConstraintSet.BOTTOM)
                connect(R.id.sv_operate_list, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
                connect(R.id.fl_anchor, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
                if (canShowTop) {
                    connect(R.id.sv_operate_list, ConstraintSet.BOTTOM, R.id.fl_anchor, ConstraintSet.TOP)
                    connect(R.id.sv_operate_list, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
                    connect(R.id.fl_anchor, ConstraintSet.TOP, R.id.sv_operate_list, ConstraintSet.BOTTOM)
                } else {
                    // 当预留空间不够的时候显示到下面
                    connect(R.id.sv_operate_list, ConstraintSet.TOP, R.id.fl_anchor, ConstraintSet.BOTTOM)
                    connect(R.id.sv_operate_list, ConstraintSet.TOP, R.id.fl_anchor, ConstraintSet.BOTTOM)
                    connect(R.id.fl_anchor, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
                    connect(R.id.fl_anchor, ConstraintSet.BOTTOM, R.id.sv_operate_list, ConstraintSet.TOP)
                }
            }.applyTo(root)
            val displayWidth = cntView.context.resources.displayMetrics.widthPixels
            val minWidth = UiUtils.dpToPx(146)
            // Width from the row's left edge to the right edge of the screen.
            val rightPadding = displayWidth - intArray[0]
            (root.layoutParams as ViewGroup.MarginLayoutParams).apply {
                // Above the row, the root in the example starts at 740 - 400 - 15 = 325. The list
                // fills 325 to 725, and the anchor's 15 px top margin puts the copy at 740, the
                // row's own offset.
                topMargin = if (canShowTop) distanceAnchorToTop - operateListHeight - margin else distanceAnchorToTop
                // If less than minWidth remains to the right, the root is pulled left to end at
                // the screen edge. For example, with width 1080, minWidth 438 and x 800, the root
                // starts at 642.
                marginStart = if (rightPadding < minWidth) displayWidth - minWidth else intArray[0]
            }
            (cntView.findViewById<FrameLayout>(R.id.fl_anchor).layoutParams as ViewGroup.MarginLayoutParams).apply {
                width = anchorWidth
                height = anchorHeight
                // The anchor copy is then pushed right by 800 - 642 = 158, so it still lines up
                // with x 800.
                marginStart =
                    if (rightPadding < minWidth) intArray[0] - (displayWidth - minWidth) else 0
                topMargin = if (canShowTop) margin else 0
            }
            (cntView.findViewById<NestedScrollView>(R.id.sv_operate_list).layoutParams as ViewGroup.MarginLayoutParams).apply {
                topMargin = if (canShowTop) 0 else margin
            }
            cntView.findViewById<ImageView>(R.id.iv_anchor).setImageBitmap(backGroundBitmap)
            // Offsets are 0, 0 with no gravity, so placement comes only from the margins set
            // above.
            it.showAtLocation(anchor, Gravity.NO_GRAVITY, 0, 0)
        }

        (fragment.getCachedView(R.id.refresh_layout) as SmartRefreshLayout).setEnableRefresh(false)
    }

    /**
     * Re-enables the pull-to-refresh that onChildLongClick turned off; refresh stays off until
     * this runs.
     */
    override fun onScrollEnd() {
        (fragment.getCachedView(R.id.refresh_layout) as SmartRefreshLayout).setEnableRefresh(true)
    }
}

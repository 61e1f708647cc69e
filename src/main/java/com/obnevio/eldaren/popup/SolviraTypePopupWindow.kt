/*
 * Popup built in one of two layouts, chosen by type. With type 1 it lists shorthand creation
 * actions, and each row reports an action code through onItemClick. With any other type it lists
 * collection types, marks the view model's current filter, and lets CollectionTypeClickListener
 * change it. All content is built once in init, after setupPopup has made the window full screen,
 * and showAboveView places the list by its top margin before showing.
 */
package com.obnevio.eldaren.popup

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.google.android.exoplayer2.util.UiUtils
import com.obnevio.eldaren.R
import com.obnevio.eldaren.R.id as ViewIds
import com.obnevio.eldaren.viewmodel.SolviraViewModel
import solvira.SolviraType

class SolviraTypePopupWindow(
    private val context: Context,
    private val type: Int,
    var viewModel: SolviraViewModel?,
    private val isShorthand: Boolean
) : PopupWindow(context) {

    /**
     * The second argument is the row's action code taken from needList, not the row index.
     */
    var onItemClick: ((view: View, position: Int) -> Unit)? = null
    /**
     * This list sets which collection types appear in the menu and in what order.
     */
    private val collectionTypes = arrayListOf(SolviraType.ALL, SolviraType
        .COMMENT_TYPE, SolviraType.SHORTHAND_TYPE)

    init {
        // The view is inflated without a parent; setupPopup then sizes the window to match the
        // parent.
        val contentView = LayoutInflater.from(context).inflate((if (type == 1) R.layout
            .popup_new_short_hand else R.layout.pop_choose_collection_type), null, false)
        contentView.let {
            // setContentView must come before setupPopup, because setupPopup attaches its dismiss
            // listener to the content view.
            setContentView(it)
            setupPopup(this)
            if (type == 1) {
                //标签快记菜单
                contentView.findViewById<LinearLayout>(ViewIds.ll_content).setOnClickListener(NoOpClickListener)
                // Clears the container so that only the rows generated below remain.
                contentView.findViewById<LinearLayout>(ViewIds.ll_content).removeAllViews()
                // The icons in get, the titles in myList and the codes in needList are parallel
                // lists; entry i of each describes row i, so they must stay the same length and
                // order.
                val get = arrayListOf(
                    R.drawable.ic_add_shorthand,
                    R.drawable.ic_add_pic,
                    R.drawable.ic_add_weblink,
                    R.drawable.ic_add_file,
                    R.drawable.ic_add_weixin_short_hand
                )
                val titleArray = it.context.resources.getStringArray(R.array.short_hand_list)

                val myList: MutableList<String> = titleArray.toMutableList()

                // Codes 0 to 4 belong to the five default rows, in order.
                val needList: MutableList<Int> = mutableListOf(0,1,2,3,4)

                // Example: with isShorthand set, a label row with code 5 is inserted at index 0 of
                // all three lists, so six rows show and the first default row moves to index 1 but
                // keeps code 0.
                if (isShorthand) {
                    // 如果是更多里面的标签就 添加一个标签项目
                    get.add(0, R.drawable.ic_add_label)
                    myList.add(0, it.context.getString(R.string.eldaren_short_hand_label_text))
                    needList.add(0, 5)
                }

                myList.forEachIndexed { index: Int, s: String ->
                    val view = LayoutInflater.from(it.context).inflate(R.layout
                        .item_short_hand_layout, it
                        .findViewById<LinearLayout>(ViewIds.ll_content), false)
                    val ivIndicator = view.findViewById<ImageView>(ViewIds.iv_indicator)
                    val btnName = view.findViewById<TextView>(ViewIds.btn_name)
                    ivIndicator.setImageResource(get[index])

                    val layoutParams = view.layoutParams as ViewGroup.MarginLayoutParams
                    // 如果不是第一个
                    if (index != 0) {
                        layoutParams.topMargin = UiUtils.dpToPx(32)
                    } else {
                        layoutParams.topMargin = UiUtils.dpToPx(10)
                    }
                    it.findViewById<LinearLayout>(ViewIds.ll_content).addView(view, layoutParams)
                    btnName.text = s
                    // The listener receives the row index and needList, so a tap on row i reports
                    // needList[i].
                    view.setOnClickListener(ShortHandItemClickListener(index, it, get, needList, this))
                }
            } else {
                // With no view model, or a null filter, the title falls back to ALL.
                var selected = viewModel?.filterType ?: SolviraType.ALL
                val title = contentView.findViewById<AppCompatTextView>(ViewIds.tv_collection_type)
                title.text = contentView.context.getString(selected.text)
                contentView.findViewById<LinearLayout>(ViewIds.view_container).removeAllViews()
                // Rows are highlighted by comparing with viewModel.filterType directly, so with no
                // view model no row is marked even though the title shows ALL.
                collectionTypes.forEach { collectionType ->
                    val item = LayoutInflater.from(contentView.context)
                        .inflate(R.layout.item_collection_type, null)
                    val tvContent = item.findViewById<TextView>(ViewIds.tv_content)
                    val ivSelect = item.findViewById<ImageView>(ViewIds.iv_selected)
                    tvContent.text = contentView.context.getString(collectionType.text)
                    if (collectionType == viewModel?.filterType) {
                        tvContent.setBackgroundResource(R.drawable.bg_collection_type_focus)
                        tvContent.setTextColor(ContextCompat.getColor(contentView.context, R.color
                            .eldaren_main_text))
                        ivSelect.visibility = View.VISIBLE
                    } else {
                        tvContent.setTextColor(ContextCompat.getColor(contentView.context, R
                            .color.pop_collection_choose_select_no))
                        ivSelect.visibility = View.GONE
                    }
                    item.setOnClickListener(CollectionTypeClickListener(collectionType,
                        contentView,
                        this))
                    contentView.findViewById<LinearLayout>(ViewIds.view_container).addView(item)
                }
            }

        }
    }

    fun showAboveView(anchor: View) {
        // getLocationInWindow fills x at index 0 and y at index 1, so anchorLoc[1] is the anchor's
        // top edge in window coordinates.
        val anchorLoc = IntArray(2)
        anchor.getLocationInWindow(anchorLoc)
        // 获取锚点View的高度
        val anchorHeight = anchor.measuredHeight
        // 获取content的布局
        val layoutParams = contentView.findViewById<LinearLayout>(ViewIds.ll_content).layoutParams as
                ViewGroup.MarginLayoutParams
        // The popup fills the window, so this margin alone places the content. Example: anchor top
        // 1200 px and height 150 give 1050 minus UiUtils.dpToPx(8).
        layoutParams.topMargin = anchorLoc[1] - anchorHeight - UiUtils.dpToPx(8)
        contentView.findViewById<LinearLayout>(ViewIds.ll_content).layoutParams = layoutParams
        // START gravity with zero offsets is used because the window fills the screen and the
        // margin already places the content.
        showAtLocation(anchor, Gravity.START, 0, 0)
    }
}

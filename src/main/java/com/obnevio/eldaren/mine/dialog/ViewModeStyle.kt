/*
 * Defines the option sets the view-mode dialog can show. Each set holds an icon width as a share
 * of screen width, a width-to-height ratio, and parallel lists of icon and label resources.
 */
package com.obnevio.eldaren.mine.dialog

import com.obnevio.eldaren.R

@Suppress("unused")
enum class ViewModeStyle(
    val imgWidthProportion: Float,  /** 图像宽度比例 */
    val aspectRatio: Float,  /** 纵横比 */
    val imgResIdList: List<Int>,  /** 图标列表 */
    val textResIdList: List<Int>  /** 文字列表 */
) {
    /**
     * The dialog reads textResIdList at each icon's index, so it needs at least as many entries as
     * imgResIdList.
     */
    SELECT_LAYOUT_STYLE(0.32f, 1f, listOf(R.drawable.icon_select_layout_item_staggered,
                        R.drawable.icon_select_layout_item_list),
                        listOf(R.string.dialog_view_mode_staggered_grid,
                               R.string.dialog_view_mode_list))
}

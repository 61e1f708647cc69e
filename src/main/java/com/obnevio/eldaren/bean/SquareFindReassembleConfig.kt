/*
 * Immutable request counts, the next-request surplus and a layout mode; as a data class, copies
 * and equality use all four.
 */
package com.obnevio.eldaren.bean

import androidx.annotation.Keep
import com.obnevio.eldaren.util.SquareLayoutMode

@Keep
data class SquareFindReassembleConfig(
    //总计请求笔记数量
    val needRequestContentNum: Int,
    //总计请求广场数量
    val needRequestSquareNum: Int,
    //下次请求：剩余重组笔记数量
    val nextRequestSurplus: Int,
    //重组排列模式
    val assembleType:SquareLayoutMode
) {
}

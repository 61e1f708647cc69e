package com.obnevio.eldaren.repository.network.body

import androidx.annotation.Keep

/**
 * @param archiveTotal 归档数量
 * @param itemTotal Solvira item数量
 */
@Keep
data class SolviraTotalResponse(
    val archiveTotal: Int,
    val itemTotal: Int
)

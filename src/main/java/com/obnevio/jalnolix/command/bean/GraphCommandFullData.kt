/*
 * Wraps a graph payload with a src string and a first-render flag.
 */
package com.obnevio.jalnolix.command.bean

import androidx.annotation.Keep

@Keep
data class GraphCommandFullData(
    var src: String,
    val graphData: GraphCommandBean,
    var firstRender: Boolean
)

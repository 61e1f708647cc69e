/*
 * Serializable wrapper holding a list of CollectorSimpleInfo entries.
 */
package com.obnevio.eldaren.mine.bean

import androidx.annotation.Keep

import java.io.Serializable

@Keep
data class MyCollectorDataModel(
    val collectionInfos:List<CollectorSimpleInfo>
):Serializable

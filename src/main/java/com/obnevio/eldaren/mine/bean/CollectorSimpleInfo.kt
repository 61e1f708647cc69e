/*
 * A Serializable record of a user's collection. Only isDefaultSelect can be changed after
 * creation.
 */
package com.obnevio.eldaren.mine.bean

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class CollectorSimpleInfo(
    val userId: String,
    val collectionGuid: String,
    val collectionName: String,
    var isDefaultSelect: Boolean
) : Serializable

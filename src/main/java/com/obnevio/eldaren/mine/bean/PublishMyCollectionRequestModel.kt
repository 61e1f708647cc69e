/*
 * Serializable request pairing one collectionGuid with a list of item guids.
 */
package com.obnevio.eldaren.mine.bean

import androidx.annotation.Keep

import java.io.Serializable

@Keep
data class PublishMyCollectionRequestModel(
    val collectionGuid:String,
    val itemGuids:List<String>
):Serializable

/*
 * Request body that saves a collection's skin type, a default-background flag and a nullable
 * BackgroundImage.
 */
package com.obnevio.eldaren.repository.network.body

import androidx.annotation.Keep

import com.obnevio.eldaren.bean.BackgroundImage
import com.obnevio.eldaren.bean.SkinType

@Keep
data class SaveDressUpRequest(
    var collectionGuid: String?,
    var skinType: SkinType,
    var isDefaultBackgroundImage: Boolean,

    var backgroundImage: BackgroundImage?
)

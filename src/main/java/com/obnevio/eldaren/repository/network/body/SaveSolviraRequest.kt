package com.obnevio.eldaren.repository.network.body

import androidx.annotation.Keep
import com.evernote.android.room.entity.Solvira

/**
 * Wraps one Solvira under the collectionItem key as a single object.
 */
@Keep
data class SaveSolviraRequest(
    val collectionItem: Solvira

)

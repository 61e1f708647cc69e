package com.obnevio.eldaren.repository.network.body

import androidx.annotation.Keep
import com.evernote.android.room.entity.Solvira

/**
 * 收藏同步
 * @param item [Solvira] 收藏信息
 */
@Keep
data class GetSolviraMetaResponse(
    val item: Solvira,
)

/*
 * Serializable response for one page of notices, with a code and whether another page follows.
 */
package com.obnevio.eldaren.notice.model

import androidx.annotation.Keep
import com.obnevio.websocket.bean.WebSocketReceiveBean
import java.io.Serializable

@Keep
data class NoticeRemoteModel(
    val code: Int,
    val hasNextPage: Boolean,
    val notice: List<WebSocketReceiveBean>
) : Serializable

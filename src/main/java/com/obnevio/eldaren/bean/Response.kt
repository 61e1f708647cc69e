/*
 * Holds a nullable code, message and list of UserProfile entries, all defaulting to null.
 */
package com.obnevio.eldaren.bean

import androidx.annotation.Keep
import com.obnevio.eldaren.membership.bean.UserProfile

@Keep
data class Response(
    var code: Int? = null,
    var message: String? = null,
    var data: List<UserProfile>? = null
)

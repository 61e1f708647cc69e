/*
 * Models a website configuration response whose status, message and WebsiteData all default to
 * null.
 */
package com.obnevio.eldaren.clip

import androidx.annotation.Keep
import com.obnevio.eldaren.bean.ResponseStatus

@Keep
data class GetWebsiteConfigurationResponse(
        var status: ResponseStatus? = null,
        var message: String? = null,
        var data: WebsiteData? = null
)

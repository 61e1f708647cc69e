package com.obnevio.library.bean

/**
 * Status part of every third-party material service response.
 */
data class ThirdPartyCommonResponse(
    val success: Boolean = false,
    val status: Int = 0,
    val msg: String? = null
)

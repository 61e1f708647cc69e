/*
 * Third-party detail service reply: the common status, plus the material, which is null when
 * absent.
 */
package com.obnevio.library.bean

data class ThirdPartyDetailResponse(
    val commonResponse: ThirdPartyCommonResponse,
    val data: ThirdPartyMaterial? = null
)

/*
 * Third-party search reply: the common status, plus the result, which is null when absent.
 */
package com.obnevio.library.bean

data class ThirdPartySearchResponse(
    val commonResponse: ThirdPartyCommonResponse,
    val searchResult: ThirdPartySearchResult? = null
)

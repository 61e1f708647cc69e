/*
 * Reply of the product lookup for a third-party material; the product may be null.
 */
package com.obnevio.library.bean

data class ThirdPartyMaterialProductResponse(
    val product: ThirdPartyMaterialProductInfo? = null
)

package com.obnevio.library.bean

/**
 * Shop product that sells a single third-party material.
 */
data class ThirdPartyMaterialProductInfo(
    val productCode: String? = null,
    val productName: String? = null
)

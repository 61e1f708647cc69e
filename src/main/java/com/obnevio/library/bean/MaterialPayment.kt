package com.obnevio.library.bean

/**
 * Feature data sent with the payment of a single third-party material.
 */
data class MaterialPayment(
    val materialSource: Int,
    val materialType: Int,
    val id: String
)

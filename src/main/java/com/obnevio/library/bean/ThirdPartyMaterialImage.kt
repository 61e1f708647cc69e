package com.obnevio.library.bean

/**
 * Image details of a third-party material, parsed from its content JSON.
 */
data class ThirdPartyMaterialImage(
    val width: Int = 0,
    val height: Int = 0,
    val maxStoreSize: String? = null
) {
    /** Height over width; 1 (square) when the width is unknown. */
    val aspectRatio: Float
        get() = if (width > 0) height.toFloat() / width else 1f
}

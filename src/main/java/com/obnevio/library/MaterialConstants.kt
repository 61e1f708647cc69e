package com.obnevio.library

import app.library.ImageType

/** Extension names the material preview compares against (case-insensitive). */
object MaterialConstants {
    const val IMG = "IMG"
    const val GIF = "GIF"

    /** Image extensions shown with the zoomable image view. */
    val ImgFileTypes: List<String> = ImageType.values().map { it.typeName }
}

package com.evernote.android.font

import android.content.Context
import android.graphics.Typeface

/**
 * The app's fonts, each a system font family. The puck icon font is not bundled with this build,
 * so its text is drawn in the plain sans-serif faces.
 */
enum class FontType(private val family: String) {
    ROBOTO_REGULAR("sans-serif"),
    ROBOTO_MEDIUM("sans-serif-medium"),
    ROBOTO_LIGHT("sans-serif-light"),
    PUCK("sans-serif"),
    PUCK_LIGHT("sans-serif-light");

    private var typeface: Typeface? = null

    /** Made on first use and kept. */
    fun getTypeface(context: Context): Typeface =
        typeface ?: Typeface.create(family, Typeface.NORMAL).also { typeface = it }
}

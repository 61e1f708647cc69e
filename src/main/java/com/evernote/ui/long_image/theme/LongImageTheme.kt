package com.evernote.ui.long_image.theme

import android.graphics.Bitmap

/**
 * A long-image sharing theme: the images drawn at the corners of the composed image. A theme
 * without decoration draws nothing and reserves no margin.
 */
class LongImageTheme(private val decoration: Decoration?) {

    /** The four corner images; any of them may be missing. */
    class Decoration(
            private val topLeft: Bitmap?,
            private val topRight: Bitmap?,
            private val bottomLeft: Bitmap?,
            private val bottomRight: Bitmap?
    ) {
        fun topLeft(): Bitmap? = topLeft

        fun topRight(): Bitmap? = topRight

        fun bottomLeft(): Bitmap? = bottomLeft

        fun bottomRight(): Bitmap? = bottomRight
    }

    fun decoration(): Decoration? = decoration

    /** Whether an image is drawn at a top corner, which needs a top margin. */
    fun hasTopDecoration(): Boolean = decoration != null && (decoration.topLeft() != null || decoration.topRight() != null)

    fun hasBottomDecoration(): Boolean =
            decoration != null && (decoration.bottomLeft() != null || decoration.bottomRight() != null)
}

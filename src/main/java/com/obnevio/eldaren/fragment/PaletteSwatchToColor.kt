package com.obnevio.eldaren.fragment

import android.graphics.Color
import androidx.palette.graphics.Palette

internal object PaletteSwatchToColor : (Palette.Swatch) -> Int {
    override fun invoke(swatch: Palette.Swatch): Int {
        val rgb = swatch.rgb
        // The swatch's packed rgb is split into red, green and blue and packed again, fully opaque.
        return Color.rgb(Color.red(rgb), Color.green(rgb), Color.blue(rgb))
    }
}

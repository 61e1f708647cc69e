package com.obnevio.eldaren.fragment

import android.graphics.Color

internal object PaletteSwatchToColor : (ll.b_2.d_2) -> Int {
    override fun invoke(swatch: ll.b_2.d_2): Int {
        val rgb = swatch.a(false)
        // Indices 0 to 2 become red, green and blue, so three components are required.
        return Color.rgb(rgb[0], rgb[1], rgb[2])
    }
}

package palette

import android.graphics.Bitmap
import androidx.palette.graphics.Palette

/** The main colours of a picture: [colorBoxes] holds one swatch per colour found, with its RGB and pixel count. */
class ColorExtractor private constructor(val colorBoxes: List<Palette.Swatch>?) {

    companion object {
        /** Finds at most [maxColors] main colours of [bitmap], without the default filters that drop near-white and near-black. */
        @JvmStatic
        fun extract(bitmap: Bitmap, maxColors: Int): ColorExtractor =
            ColorExtractor(Palette.from(bitmap).maximumColorCount(maxColors).clearFilters().generate().swatches)
    }
}

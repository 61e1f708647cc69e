package utils

import android.graphics.Color

/**
 * The colour this CSS colour text names: "#rgb", "#rrggbb", "#aarrggbb", "rgb(r, g, b)" or
 * "rgba(r, g, b, a)" (a from 0 to 1), or a colour name Android knows.
 */
fun String.parseColorInt(): Int {
    val text = trim()
    val open = text.indexOf('(')
    if (open > 0 && text.endsWith(")")) {
        val parts = text.substring(open + 1, text.length - 1).split(',').map { it.trim() }
        val r = parts[0].toInt()
        val g = parts[1].toInt()
        val b = parts[2].toInt()
        val a = if (parts.size > 3) (parts[3].toFloat() * 255).toInt() else 255
        return Color.argb(a, r, g, b)
    }
    if (text.length == 4 && text.startsWith("#")) {
        return Color.parseColor("#" + text.substring(1).map { "$it$it" }.joinToString(""))
    }
    return Color.parseColor(text)
}

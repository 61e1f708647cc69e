/*
 * Turns a count into a short display string: under 10000 it is shown as is, above 999000 as
 * "99.9w+", otherwise in tenths, so 12345 becomes "1.2w".
 */
package com.obnevio.eldaren.util

import java.text.DecimalFormat
import kotlin.math.roundToInt

object CountFormatter {

private val decimalFormat by lazy { DecimalFormat("0.0") }

@JvmStatic
fun formatCount(count: Number): String {
    val score = count.toFloat()
    return if (score < 10000) {
        count.toString()
    } else if (score > 999000) {
        "99.9w+"
    } else {
        val finalData = (score / 1000).roundToInt() / 10f
        "${decimalFormat.format(finalData)}w"
    }
}
}

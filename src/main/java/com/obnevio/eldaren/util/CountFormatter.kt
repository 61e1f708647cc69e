package com.obnevio.eldaren.util

import java.text.DecimalFormat
import kotlin.math.roundToInt

private val decimalFormat by lazy { DecimalFormat("0.0") }

fun Number.numOfCountMore(): String {
    val score = this.toFloat()
    return if (score < 10000) {
        this.toString()
    } else if (score > 999000) {
        "99.9w+"
    } else {
        // 12345 gives 12.345, rounded to 12, shown as "1.2w".
        val finalData = (score / 1000).roundToInt() / 10f
        "${decimalFormat.format(finalData)}w"
    }
}

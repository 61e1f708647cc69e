/*
 * Maps each subscription term to the string stored in its term property.
 */
package com.obnevio.eldaren.membership.common

import androidx.annotation.Keep

@Keep
enum class SkuTerm(val term: String) {
    ANNUALLY("ANNUALLY"),
    MONTHLY("MONTHLY_")
}

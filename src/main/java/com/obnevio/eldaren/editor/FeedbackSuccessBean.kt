/*
 * Holds one isHelpful flag; as a plain class it has no data-class equality or copy.
 */
package com.obnevio.eldaren.editor

import androidx.annotation.Keep

@Keep
class FeedbackSuccessBean(
    val isHelpful: Boolean
)

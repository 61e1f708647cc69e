/*
 * Wraps a single editable flag in a data class kept from code shrinking.
 */
package com.obnevio.eldaren.editor

import androidx.annotation.Keep

@Keep
data class EditableBean(val editable: Boolean)

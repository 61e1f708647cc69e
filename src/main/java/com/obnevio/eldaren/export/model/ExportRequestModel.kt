/*
 * Serializable request value carrying a single itemGuid string.
 */
package com.obnevio.eldaren.export.model

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class ExportRequestModel constructor(val itemGuid: String) : Serializable

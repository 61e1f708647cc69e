/*
 * Wraps a nullable ShareInfo, so callers must null-check it first.
 */
package com.obnevio.eldaren.bean

import androidx.annotation.Keep

@Keep
data class ShareUrlResponse(val shareInfo: ShareInfo?)

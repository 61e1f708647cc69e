/*
 * Response body that wraps one PublishSolvira under the item key.
 */
package com.obnevio.eldaren.repository.network.body

import androidx.annotation.Keep

@Keep
data class PublishSolviraResponse(val item: PublishSolvira)

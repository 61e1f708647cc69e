/*
 * Holds a single integer, the recommended-collection show scale, as immutable data.
 */
package com.obnevio.eldaren.bean

import androidx.annotation.Keep

@Keep
data class GetShowConfigResponse(val recommendCollectionShowScale: Int)

/*
 * Declares a kept class with no fields, so it holds no response data.
 */
package com.obnevio.eldaren.repository.network.body

import androidx.annotation.Keep

@Keep
class EmptyResponse {
}

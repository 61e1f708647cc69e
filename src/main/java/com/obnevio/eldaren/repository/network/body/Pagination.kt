/*
 * Mutable paging cursor whose pageSize defaults to 1 and whose pageBreak starts null.
 */
package com.obnevio.eldaren.repository.network.body

import androidx.annotation.Keep

@Keep
class Pagination {
    var pageSize = 1

    var pageBreak: String? = null
}

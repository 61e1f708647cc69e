package com.obnevio.wallet.request.param

import androidx.annotation.Keep

/**
 * Body of the wallet order list call: one page of the orders of one product type.
 */
@Keep
class ListOrdersRequest {
    var commonParams = CommonParams()

    @Keep
    class CommonParams {
        var pageNumber: Int = 0
        var pageSize: Int = 0
        var productType: Int = 0
    }
}

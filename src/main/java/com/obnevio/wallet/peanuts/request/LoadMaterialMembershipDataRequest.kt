package com.obnevio.wallet.peanuts.request

import androidx.annotation.Keep
import com.obnevio.wallet.request.reply.model.ClientType

/** Parameters of the wallet's membership SKU call: the client the SKUs are shown on. */
@Keep
class LoadMaterialMembershipDataRequest {
    var clientType: ClientType = ClientType.UNDEFINED
}

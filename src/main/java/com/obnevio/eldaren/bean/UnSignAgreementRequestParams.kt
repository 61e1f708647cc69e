package com.obnevio.eldaren.bean

import androidx.annotation.Keep
import payment.PayChannel
import eldaren.model.VipPrivilege

/**
 * 解约
 * @param payType 支付类型
 * @param productType 产品类型，传VipPrivilege的value值
 */
@Keep
data class UnSignAgreementRequestParams(
    var payType: String =PayChannel.ALIPAY_APP.payType().toString(),
    var productType: Int = VipPrivilege.LIGHT_NOTE_VIP.value
)

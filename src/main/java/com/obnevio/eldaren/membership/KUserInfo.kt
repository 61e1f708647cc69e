package com.obnevio.eldaren.membership

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * 用户信息
 */
@Keep
data class KUserInfo(
    // 产品等级
    @SerializedName("memoServiceLevel") val level: Int,
    // 购买类型
    @SerializedName("purchaseType") val purchaseType: Int,
    // 会员赠送方
    @SerializedName("presentSource") val presentSource: Int,
    // 会员截止时间
    @SerializedName("npd") val npd: Long,
    // 续订方式
    @SerializedName("paymentMode") val paymentMode: Int,
    // 用户总空间容量
    @SerializedName("quotaTotal") val quotaTotal: Long,
    // 用户已使用空间容量
    @SerializedName("quotaUsed") val quotaUsed: Long,
    @SerializedName("uploadLimitEnd") val uploadLimitEnd: Long,
    // 成员自动续订状态
    @SerializedName("autorenewStatus") val autorenewStatus: Int,
)

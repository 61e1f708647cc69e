package com.obnevio.wallet.request.reply.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/** The parameters of a WeChat app payment, as the order's payInfo carries them. */
@Keep
class PayInfo {
    @SerializedName("appid")
    var appId: String? = null
    @SerializedName("partnerid")
    var partnerId: String? = null
    @SerializedName("prepayid")
    var prepayId: String? = null
    @SerializedName("package")
    var packageValue: String? = null
    @SerializedName("noncestr")
    var nonceStr: String? = null
    @SerializedName("timestamp")
    var timeStamp: String? = null
    @SerializedName("sign")
    var sign: String? = null
}

package com.obnevio.paywall.model

import java.io.Serializable

/**
 * What a PayWallDialogFragment shows for one paid item: its picture (thumbUrl, imageRatio =
 * width / height, 0 when unknown), texts, the single-purchase price, and the channel it sells
 * through. Built with [Builder].
 */
class PayWallInfo private constructor() : Serializable {
    var thumbUrl: String? = null
    var channel: PayWallChannel? = null
    var imageRatio = 0f
    var title: String? = null
    var desc: String? = null
    var btnTitle: String? = null
    var btnDesc: String? = null
    var price = 0f

    enum class PayWallChannel {
        PEANUT_MATERIAL_LIBRARY,
        PEANUT_FONT
    }

    class Builder {
        private val info = PayWallInfo()

        fun thumbUrl(thumbUrl: String?) = apply { info.thumbUrl = thumbUrl }
        fun channel(channel: PayWallChannel) = apply { info.channel = channel }
        fun imageRation(ratio: Float) = apply { info.imageRatio = ratio }
        fun title(title: String?) = apply { info.title = title }
        fun desc(desc: String?) = apply { info.desc = desc }
        fun btnTitle(btnTitle: String?) = apply { info.btnTitle = btnTitle }
        fun btnDesc(btnDesc: String?) = apply { info.btnDesc = btnDesc }
        fun price(price: Float) = apply { info.price = price }
        fun build() = info
    }
}

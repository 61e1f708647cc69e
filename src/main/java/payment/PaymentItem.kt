package payment

import java.io.Serializable

/** One item offered on the payment page: what it buys and the offer code it is bought under. */
class PaymentItem private constructor(val packType: PackType?, val offerCode: String?) : Serializable {

    class Builder {
        private var packType: PackType? = null
        private var offerCode: String? = null

        fun setPackType(packType: PackType?): Builder {
            this.packType = packType
            return this
        }

        fun setOfferCode(offerCode: String?): Builder {
            this.offerCode = offerCode
            return this
        }

        fun build(): PaymentItem = PaymentItem(packType, offerCode)
    }
}

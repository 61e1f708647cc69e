package paytab

import payment.PackType

/** What one payment tab sells (its pack) and the offer and promo codes it sells it under. */
class PayTabArgs private constructor(val packType: PackType, val offerCode: String?, val promoCode: String?) {

    class Builder {
        // Reading chosen: a tab built without a pack sells the super VIP membership, the pack of the single-tab page.
        private var packType: PackType = PackType.SUPER_VIP
        private var offerCode: String? = null
        private var promoCode: String? = null

        fun setPackType(packType: PackType): Builder {
            this.packType = packType
            return this
        }

        fun setOfferCode(offerCode: String?): Builder {
            this.offerCode = offerCode
            return this
        }

        fun setPromoCode(promoCode: String?): Builder {
            this.promoCode = promoCode
            return this
        }

        fun build(): PayTabArgs = PayTabArgs(packType, offerCode, promoCode)
    }
}

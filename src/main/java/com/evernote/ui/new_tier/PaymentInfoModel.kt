package com.evernote.ui.new_tier

import androidx.annotation.Keep
import tiers.ServiceLevel
import java.io.Serializable

/** The pricing answer for the tier screens: the SKUs of each tier and the account's current subscription. */
@Keep
class PaymentInfoModel : Serializable {
    @JvmField var skuData: ServiceLevelSkuListModel = ServiceLevelSkuListModel()
    @JvmField var tierData: TierData = TierData()

    fun getTierData(): TierData = tierData

    /** The SKUs of the given tier; null for tiers that are not sold (basic, business). */
    fun getServiceLevelSkuData(level: ServiceLevel?): ServiceLevelSkuData? = when (level) {
        ServiceLevel.PLUS -> skuData.plus
        ServiceLevel.PREMIUM -> skuData.premium
        ServiceLevel.PRO -> skuData.pro
        else -> null
    }

    fun isSelectableAccordingToLevel(level: ServiceLevel?): Boolean = getServiceLevelSkuData(level)?.selectable == true

    // The payment type reads "ITUNES_..." for iTunes (see TierData); the platform is taken from the rest of the name.
    fun isFromITunesIOS(): Boolean = tierData.currentPaymentType.startsWith("ITUNES") && tierData.currentPaymentType.contains("IOS")

    fun isFromITunesMAC(): Boolean = tierData.currentPaymentType.startsWith("ITUNES") && tierData.currentPaymentType.contains("MAC")
}

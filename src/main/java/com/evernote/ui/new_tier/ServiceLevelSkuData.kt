/*
 * Every lookup goes through the private sku helper, which picks one of the four nullable SKU
 * fields from the recurring and year flags. Most public getters then fall back to empty objects,
 * empty strings or zero, so a missing SKU or incentive reads as blank rather than null. Incentive
 * values go one step further through IncentiveListModel.findIncentiveModelByPaymentWay, which
 * picks the payment way's model. The Parcelable form writes the whole object as one Serializable,
 * so each nested object it holds must be Serializable too, or writing fails.
 */
package com.evernote.ui.new_tier

import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import androidx.annotation.Keep
import java.io.Serializable

/**
 * The four SKUs of one tier (yearly/monthly, recurring/one-time) with their prices and
 * incentives. Passed between screens as a Parcelable that carries the serialized object.
 */
@Keep
class ServiceLevelSkuData : Serializable, Parcelable {
    @JvmField var selectable: Boolean = false
    @JvmField var promotionName: String? = null
    @JvmField var recurringYearSku: ServicePeriodSku? = null
    @JvmField var recurringMonthSku: ServicePeriodSku? = null
    @JvmField var oneTimeYearSku: ServicePeriodSku? = null
    @JvmField var oneTimeMonthSku: ServicePeriodSku? = null

    /**
     * Flag order here is (isRecurring, isYear). getCreditAmount and creditDiscountValue take them
     * the other way round and swap them when calling in.
     */
    private fun sku(isRecurring: Boolean, isYear: Boolean): ServicePeriodSku? = if (isRecurring) {
        if (isYear) recurringYearSku else recurringMonthSku
    } else {
        if (isYear) oneTimeYearSku else oneTimeMonthSku
    }

    /** The SKU for the choice, or an empty one (no price, not selectable) when the tier lacks it. */
    fun getServicePeriodSku(isRecurring: Boolean, isYear: Boolean): ServicePeriodSku =
        sku(isRecurring, isYear) ?: ServicePeriodSku()

    /**
     * Falls back to an empty IncentiveListModel, whose lookups in turn return an empty
     * IncentiveModel, so chained reads give null fields instead of failing.
     */
    fun getIncentiveData(isRecurring: Boolean, isYear: Boolean): IncentiveListModel =
        sku(isRecurring, isYear)?.incentive ?: IncentiveListModel()

    fun getSkuCode(isRecurring: Boolean, isYear: Boolean): String = sku(isRecurring, isYear)?.skuCode ?: ""

    /**
     * Zero when the SKU or its real price object is missing.
     */
    fun getSkuRealPrice(isRecurring: Boolean, isYear: Boolean, way: PaymentWay): Int =
        sku(isRecurring, isYear)?.realPrice?.getPriceByPaymentWay(way) ?: 0

    val recurringYearSkuIncentiveData: IncentiveListModel get() = getIncentiveData(true, true)
    val recurringMonthSkuIncentiveData: IncentiveListModel get() = getIncentiveData(true, false)
    val oneTimeYearSkuIncentiveData: IncentiveListModel get() = getIncentiveData(false, true)
    val oneTimeMonthSkuIncentiveData: IncentiveListModel get() = getIncentiveData(false, false)

    /**
     * These return an empty SkuRealPrice rather than null when the SKU is missing.
     */
    val recurringYearSkuRealPrice: SkuRealPrice get() = recurringYearSku?.realPrice ?: SkuRealPrice()
    val recurringMonthSkuRealPrice: SkuRealPrice get() = recurringMonthSku?.realPrice ?: SkuRealPrice()
    val oneTimeYearSkuRealPrice: SkuRealPrice get() = oneTimeYearSku?.realPrice ?: SkuRealPrice()
    val oneTimeMonthSkuRealPrice: SkuRealPrice get() = oneTimeMonthSku?.realPrice ?: SkuRealPrice()

    /**
     * Read through getServicePeriodSku, so a missing SKU yields the price fields of an empty
     * ServicePeriodSku.
     */
    val recurringYearSkuPrice: String get() = getServicePeriodSku(true, true).price
    val recurringYearSkuPriceAsMonthly: String get() = getServicePeriodSku(true, true).priceAsMonthlyAmount
    val recurringMonthSkuPrice: String get() = getServicePeriodSku(true, false).price
    val oneTimeYearSkuPrice: String get() = getServicePeriodSku(false, true).price
    val oneTimeYearSkuPriceAsMonthly: String get() = getServicePeriodSku(false, true).priceAsMonthlyAmount
    val oneTimeMonthSkuPrice: String get() = getServicePeriodSku(false, false).price

    /**
     * The run block looks up the way's incentive; a null discounted monthly price becomes an empty
     * string.
     */
    fun getRecurringYearSkuIncentivePriceAsMonthly(way: PaymentWay): String =
        recurringYearSkuIncentiveData.run { getDiscountedPriceAsMonthly(findIncentiveModelByPaymentWay(way)) } ?: ""

    fun getOneTimeYearSkuIncentivePriceAsMonthly(way: PaymentWay): String =
        oneTimeYearSkuIncentiveData.run { getDiscountedPriceAsMonthly(findIncentiveModelByPaymentWay(way)) } ?: ""

    /**
     * True only when the SKU exists and its selectable flag is true; a missing SKU counts as
     * disabled.
     */
    fun isRecurringYearSkuEnable(): Boolean = recurringYearSku?.selectable == true
    fun isRecurringMonthSkuEnable(): Boolean = recurringMonthSku?.selectable == true
    fun isOneTimeYearSkuEnable(): Boolean = oneTimeYearSku?.selectable == true
    fun isOneTimeMonthSkuEnable(): Boolean = oneTimeMonthSku?.selectable == true

    /** The same flags for callers that read them as properties. */
    val isRecurringYearSkuEnable: Boolean @JvmName("recurringYearSkuEnabled") get() = isRecurringYearSkuEnable()
    /**
     * Each JvmName keeps the property getter apart from the function of the same name, whose JVM
     * signatures would otherwise clash.
     */
    val isRecurringMonthSkuEnable: Boolean @JvmName("recurringMonthSkuEnabled") get() = isRecurringMonthSkuEnable()
    val isOneTimeYearSkuEnable: Boolean @JvmName("oneTimeYearSkuEnabled") get() = isOneTimeYearSkuEnable()
    val isOneTimeMonthSkuEnable: Boolean @JvmName("oneTimeMonthSkuEnabled") get() = isOneTimeMonthSkuEnable()

    /** Whether the recurring SKU of the period is the one the server preselects. */
    fun isRecurringYear(): Boolean = recurringYearSku?.defaultSelected == true
    fun isRecurringMonth(): Boolean = recurringMonthSku?.defaultSelected == true

    /** The incentive's renewal date for the way, else the SKU's own. */
    fun getProperRenewalDate(sku: ServicePeriodSku?, way: PaymentWay): String {
        // The ?. chain covers a null SKU, and a SKU with no incentive list; a non-empty incentive
        // date wins over the SKU's own renewalDate.
        val date = sku?.incentive?.findIncentiveModelByPaymentWay(way)?.renewalDate
        // The !! holds because TextUtils.isEmpty is true for null.
        return if (!TextUtils.isEmpty(date)) date!! else sku?.renewalDate ?: ""
    }

    /**
     * True when the way's incentive has a non-empty discounted price; with no incentive the empty
     * model gives false.
     */
    fun isRecurringServicePeriodSkuDiscount(isRecurring: Boolean, isYear: Boolean, way: PaymentWay): Boolean =
        getIncentiveData(isRecurring, isYear).run { !TextUtils.isEmpty(getDiscountedPrice(findIncentiveModelByPaymentWay(way))) }

    /**
     * Only WX_PAY reads the WeChat amount; ALI_PAY, BALANCE_PAY and UNKNOWN all read the Alipay
     * one.
     */
    fun getCreditAmount(isYear: Boolean, isRecurring: Boolean, way: PaymentWay): String =
        sku(isRecurring, isYear)?.creditAmount?.getCreadit(way == PaymentWay.WX_PAY) ?: ""

    fun creditDiscountValue(isYear: Boolean, isRecurring: Boolean, way: PaymentWay): String =
        sku(isRecurring, isYear)?.creditAmount?.let {
            // Same rule as getCreditAmount: any way other than WX_PAY reads the Alipay discounted
            // value.
            if (way == PaymentWay.WX_PAY) it.wxpayDiscountedValue else it.alipayDiscountedValue
        } ?: ""

    /** The bought period as text (with any bonus), or "" for the plain twelve/one month. */
    fun geSkuPeriodCount(isRecurring: Boolean, way: PaymentWay, isYear: Boolean): String =
        getIncentiveData(isRecurring, isYear).getBonusPeriodDesc(way)

    /**
     * Can be null, since the empty fallback incentive carries no bundled products.
     */
    fun getBundledProducts(isRecurring: Boolean, way: PaymentWay, isYear: Boolean): BundledProducts? =
        getIncentiveData(isRecurring, isYear).findIncentiveModelByPaymentWay(way).bundledProducts

    /**
     * Drops a null list and null entries and keeps list order; for example, products A, B, C with
     * codes of C and A ticked give A then C.
     */
    private fun selectedProducts(isRecurring: Boolean, way: PaymentWay, isYear: Boolean, selectedCodes: Collection<String>) =
        getBundledProducts(isRecurring, way, isYear)?.products.orEmpty().filterNotNull().filter { it.productCode in selectedCodes }

    /** " + <name>" for each ticked bundle product. */
    fun getSelectedBundleProductsDesc(isRecurring: Boolean, way: PaymentWay, isYear: Boolean, selectedCodes: Collection<String>): String =
        selectedProducts(isRecurring, way, isYear, selectedCodes).joinToString("") { " + " + (it.promotionName ?: "") }

    /** " + <price>" for each ticked bundle product. */
    fun getSelectedBundleProductsPriceDesc(isRecurring: Boolean, way: PaymentWay, isYear: Boolean, selectedCodes: Collection<String>): String =
        selectedProducts(isRecurring, way, isYear, selectedCodes).joinToString("") { " + " + (it.price ?: "") }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The object is written as a single Serializable, so writing and reading go through Java
        // serialization, not field by field.
        dest.writeSerializable(this)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ServiceLevelSkuData> {
            // The cast expects the parcel to hold exactly what writeToParcel wrote.
            override fun createFromParcel(source: Parcel): ServiceLevelSkuData = source.readSerializable() as ServiceLevelSkuData
            override fun newArray(size: Int): Array<ServiceLevelSkuData?> = arrayOfNulls(size)
        }
    }
}

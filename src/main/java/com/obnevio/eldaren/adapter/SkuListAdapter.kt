/*
 * Renders subscription SKUs as selectable cards in a RecyclerView, each with a discount badge,
 * prices and a description, and passes taps to a listener. Callers supply data through
 * setSkuDetailList and setDiscountBadges; each call replaces its whole collection and redraws
 * every card. onBindViewHolder combines each SKU, its incentive for the fixed ALI_PAY payment way,
 * and any badge keyed by the SKU code. Highlighting comes only from each KSkuDetail's selected
 * flag, which the adapter never changes, so callers must update the flags and set the list again
 * after onSkuSelected.
 */
package com.obnevio.eldaren.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Paint
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.davemorrissey.labs.subscaleview.EldarenUtil
import com.evernote.ui.new_tier.IncentiveModel
import com.evernote.ui.new_tier.PaymentWay
import com.evernote.util.ConfigUtil
import com.obnevio.eldaren.R
import com.obnevio.eldaren.membership.bean.KSkuDetail
import com.obnevio.eldaren.membership.bean.SkuDiscountBadge

class SkuListAdapter constructor(private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Replaced wholesale, never edited item by item, so positions match the list most recently
     * passed in.
     */
    private val skuDetailList = arrayListOf<KSkuDetail>()
    /**
     * Keyed by SKU code and looked up only while binding.
     */
    private val discountBadges = hashMapOf<String, SkuDiscountBadge>()
    /**
     * Never reassigned, so every incentive model, promotion name and bonus lookup uses ALI_PAY.
     */
    private val paymentWay: PaymentWay = PaymentWay.ALI_PAY
    private var listener: OnSkuSelectedListener? = null

    init {
        skuDetailList.clear()
        discountBadges.clear()
        // Built but never added to the list
        KSkuDetail().apply {
            selected = false
            defaultSelected = false
            term = "ANNANLY"
            isRecurring = true
        }
    }

    override fun getItemCount(): Int {
        return skuDetailList.size
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setSkuDetailList(list: List<KSkuDetail>) {
        skuDetailList.clear()
        skuDetailList.addAll(list)
        notifyDataSetChanged()
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setDiscountBadges(badges: Map<String, SkuDiscountBadge>?) {
        if (badges == null) {
            return
        }
        discountBadges.clear()
        discountBadges.putAll(badges)
        notifyDataSetChanged()
    }

    fun setListener(listener: OnSkuSelectedListener?) {
        this.listener = listener
    }

    /**
     * Reports the SKU the same way a card tap does, but does not change any selected flag.
     */
    fun selectSku(position: Int, sku: KSkuDetail) {
        listener?.onSkuSelected(position, sku.isRecurring, EldarenUtil.isAnnualSku(sku.term))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val sh = (holder as SkuViewHolder)
        val skuDetail = skuDetailList[position]

        val incentive = skuDetail.incentive
        // Null when the SKU has no incentive or the incentive has no model for this payment way.
        val model: IncentiveModel? = incentive?.findIncentiveModelByPaymentWay(paymentWay)
        val isYearTerm = EldarenUtil.isAnnualSku(skuDetail.term)
        val promotionName = incentive?.getPromotionName(paymentWay)
        val skuCode = skuDetail.skuCode
        // Only a present but empty promotion name counts as "no promotion"
        val noPromotion = promotionName?.isEmpty() == true
        // Empty unless the SKU code is non-empty and has a badge. If so, the badge's fallback text
        // is used when noPromotion holds, otherwise its discount text, in Chinese or English by
        // device locale. For example, an empty promotion name on a Chinese locale gives
        // fallback.zh.
        val discountText = if (skuCode.isNullOrEmpty()) {
            ""
        } else if (discountBadges.containsKey(skuCode).not()) {
            ""
        } else {
            val badge = discountBadges[skuCode]
            val discountTexts = if (noPromotion) badge?.fallback else badge?.discount
            if (discountTexts == null) {
                ""
            } else {
                val isChinese = ConfigUtil.isChineseLocale(context.resources.configuration.locale)
                (if (isChinese) discountTexts.zh else discountTexts.en).orEmpty()
            }
        }

        // Badge text takes precedence. Without it, the promotion name is shown, and the badge is
        // hidden when that name is missing or empty.
        if (discountText.isEmpty()) {
            if (promotionName.isNullOrEmpty()) {
                sh.discountTv.visibility = View.GONE
            } else {
                sh.discountTv.text = promotionName
                sh.discountTv.visibility = View.VISIBLE
            }
        } else {
            sh.discountTv.text = discountText
            sh.discountTv.visibility = View.VISIBLE
        }

        if (skuDetail.selected) {
            sh.selectIv.visibility = View.VISIBLE
            sh.itemContainer.setBackgroundResource(R.drawable.bg_sku_card_selected)
        } else {
            sh.selectIv.visibility = View.GONE
            sh.itemContainer.setBackgroundResource(R.drawable.bg_sku_card_unselect)
        }

        // For an annual SKU, the monthly figure is the incentive's discounted-as-monthly price
        // only when a discounted price exists and a model was found; otherwise it is the SKU's own
        // monthly amount. The total is always skuDetail.price. For other terms the monthly figure
        // is the SKU price and there is no total.
        val priceTwelveTotalStr: String?
        val priceOneStr: String?

        val priceOneMonth = incentive?.getDiscountedPrice(model)

        if (isYearTerm) {
            if (priceOneMonth.isNullOrEmpty()) {
                priceOneStr = skuDetail.priceAsMonthlyAmount
                priceTwelveTotalStr = skuDetail.price
            } else {
                priceOneStr = if (model != null) {
                    incentive?.getDiscountedPriceAsMonthly(model)
                } else {
                    skuDetail.priceAsMonthlyAmount
                }
                priceTwelveTotalStr = skuDetail.price
            }
        } else {
            priceTwelveTotalStr = null
            priceOneStr = skuDetail.price
        }

        // With a discounted price, the year line shows it and the struck-through line shows the
        // total. A non-annual SKU with a discount therefore gets empty struck-through text.
        // Without a discount, only a non-empty total shows, so non-annual SKUs hide both year
        // lines.
        if (priceOneMonth.isNullOrEmpty().not()) {
            sh.priceYearTv.visibility = View.VISIBLE
            sh.originPriceYearTv.visibility = View.VISIBLE
            sh.priceYearTv.text = priceOneMonth
            sh.originPriceYearTv.text = priceTwelveTotalStr.orEmpty()
            // Assigning flags replaces all existing paint flags with just these two.
            sh.originPriceYearTv.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
            sh.originPriceYearTv.paint.isAntiAlias = true
        } else {
            sh.originPriceYearTv.visibility = View.GONE
            if (priceTwelveTotalStr.isNullOrEmpty().not()) {
                sh.priceYearTv.visibility = View.VISIBLE
                sh.priceYearTv.text = priceTwelveTotalStr
            } else {
                sh.priceYearTv.visibility = View.GONE
            }
        }

        if (priceOneStr.isNullOrEmpty().not()) {
            sh.priceMonthTv.visibility = View.VISIBLE
            sh.priceMonthUnitTv.visibility = View.VISIBLE
            sh.priceMonthTv.text = priceOneStr
            sh.priceMonthUnitTv.text = context.getString(R.string.suffix_per_month)
        } else {
            sh.priceMonthTv.visibility = View.GONE
            sh.priceMonthUnitTv.visibility = View.GONE
        }

        val desc: CharSequence
        // Set only when a model exists and the incentive classes it as a bonus type.
        val yxPaymentOneDescription: String? = when {
            model?.let { inc -> incentive?.isIncentiveTypeBonus(inc) } == true -> {
                incentive?.getBonus(paymentWay)
            }
            else -> null
        }

        // Recurring SKUs always get a fixed string. One-time SKUs show the bonus text, parsed as
        // legacy-mode HTML, when it is present, and otherwise fixed one-month or twelve-month
        // text.
        if (skuDetail.isRecurring) {
            desc = context.getString(if (isYearTerm) R.string.recurring_annual else R.string.recurring_monthly)
        } else {
            desc = if (yxPaymentOneDescription.isNullOrEmpty()) {
                context.getString(if (isYearTerm) R.string.yx_payment_twelve_month else R.string.yx_payment_one_month)
            } else {
                Html.fromHtml(yxPaymentOneDescription, Html.FROM_HTML_MODE_LEGACY)
            }
        }

        sh.descriptionTv.text = desc

        // Uses the position captured at bind time. The card's highlight changes only once the
        // caller updates the selected flags and sets the list again.
        sh.itemView.setOnClickListener {
            listener?.onSkuSelected(position, skuDetail.isRecurring, EldarenUtil.isAnnualSku(skuDetail.term))
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Passes the parent for layout params but does not attach, since RecyclerView attaches
        // holder views itself.
        return LayoutInflater.from(context).inflate(R.layout.item_sku_card, parent, false).run {
            SkuViewHolder(this)
        }
    }

    /**
     * Looks up each child view once per holder, so rebinding does not search the view tree again.
     */
    class SkuViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val itemContainer: ConstraintLayout = view.findViewById(R.id.item_sku_container)
        val discountTv: TextView = view.findViewById(R.id.item_sku_discount)
        val descriptionTv: TextView = view.findViewById(R.id.item_sku_description)
        val priceMonthTv: TextView = view.findViewById(R.id.item_sku_price_month)
        val priceMonthUnitTv: TextView = view.findViewById(R.id.item_sku_price_month_unit)
        val priceYearTv: TextView = view.findViewById(R.id.item_sku_price_year)
        val originPriceYearTv: TextView = view.findViewById(R.id.item_sku_origin_price_year)
        val selectIv: ImageView = view.findViewById(R.id.item_sku_select)
    }

    /**
     * Receives the position and two flags rather than the KSkuDetail, so listeners resolve the SKU
     * from their own copy of the list.
     */
    interface OnSkuSelectedListener {
        fun onSkuSelected(position: Int, isRecurring: Boolean, isAnnual: Boolean)
    }
}

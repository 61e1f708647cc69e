package com.evernote.paymentNew

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.evernote.paymentNew.PayTab.common.CommonPaymentFragment
import com.evernote.paymentNew.PayTab.userBusiness.ResPackPaymentFragment
import com.evernote.paymentNew.PayTab.userBusiness.aiPack.AiPaymentFragment
import com.evernote.paymentNew.PayTab.userBusiness.superVip.SuperVipPaymentFragment
import com.evernote.ui.EvernoteFragmentActivity
import com.google.android.material.tabs.TabLayout
import com.obnevio.eldaren.R
import payment.PackType
import payment.PaymentItem
import paymenttab.FilterInfo

/**
 * The payment screen with one tab per pack on offer (AI pack, resource pack, super VIP), in the
 * order given; each tab is the pack's payment fragment. The first tab opens first.
 */
class MultiTabPaymentActivity : EvernoteFragmentActivity() {

    private lateinit var packTypes: List<PackType>
    private lateinit var offerCodes: List<String?>

    override fun getLayoutId(): Int = R.layout.activity_multi_tab_payment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        packTypes = (intent.getStringArrayListExtra(EXTRA_PACK_TYPES) ?: arrayListOf()).map { PackType.valueOf(it) }
        offerCodes = intent.getStringArrayListExtra(EXTRA_OFFER_CODES) ?: arrayListOf()
        val tabs = findViewById<TabLayout>(R.id.multi_tab_payment_tabs)
        for (packType in packTypes) {
            tabs.addTab(tabs.newTab().setText(titleOf(packType)))
        }
        tabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) = showTab(tab.position)
            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
        if (savedInstanceState == null && packTypes.isNotEmpty()) {
            showTab(0)
        }
    }

    private fun titleOf(packType: PackType): Int = when (packType) {
        PackType.AI_PACK -> R.string.multi_tab_payment_ai_pack
        PackType.RES_PACK -> R.string.res_pack
        PackType.SUPER_VIP -> R.string.multi_tab_payment_super_vip
    }

    /** The super VIP tab takes the super VIP promo code; the other tabs take the pack promo code. */
    private fun showTab(position: Int) {
        val packType = packTypes[position]
        val fragment: CommonPaymentFragment = when (packType) {
            PackType.AI_PACK -> AiPaymentFragment()
            PackType.RES_PACK -> ResPackPaymentFragment()
            PackType.SUPER_VIP -> SuperVipPaymentFragment()
        }
        fragment.arguments = Bundle().apply {
            putString("key_offer_code", offerCodes.getOrNull(position) ?: "")
            putString("key_promo_code", intent.getStringExtra(
                if (packType == PackType.SUPER_VIP) EXTRA_SUPER_PROMO_CODE else EXTRA_PROMO_CODE) ?: "")
        }
        supportFragmentManager.beginTransaction().replace(R.id.fragment_container, fragment).commit()
    }

    companion object {
        private const val EXTRA_PACK_TYPES = "pack_types"
        private const val EXTRA_OFFER_CODES = "offer_codes"
        private const val EXTRA_PROMO_CODE = "promo_code"
        private const val EXTRA_SUPER_PROMO_CODE = "super_promo_code"

        /** An entry with no pack type gets no tab. */
        private fun intentFor(context: Context, packTypes: List<PackType?>, offerCodes: List<String?>,
                              promoCode: String?, superPromoCode: String?): Intent {
            val tabs = packTypes.zip(offerCodes).filter { it.first != null }
            return Intent(context, MultiTabPaymentActivity::class.java)
                .putStringArrayListExtra(EXTRA_PACK_TYPES, ArrayList(tabs.map { it.first!!.name }))
                .putStringArrayListExtra(EXTRA_OFFER_CODES, ArrayList(tabs.map { it.second }))
                .putExtra(EXTRA_PROMO_CODE, promoCode)
                .putExtra(EXTRA_SUPER_PROMO_CODE, superPromoCode)
        }

        /** One tab for [packType], under the given codes. */
        @JvmStatic
        fun createIntent(context: Context, offerCode: String?, promoCode: String?, superPromoCode: String?,
                         packType: PackType): Intent =
            intentFor(context, listOf(packType), listOf(offerCode), promoCode, superPromoCode)

        /** One tab per filter, in order, with no offer or promo code. */
        @JvmStatic
        fun createIntent(context: Context, filterInfos: Array<FilterInfo>): Intent =
            intentFor(context, filterInfos.map { it.packType }, filterInfos.map { null }, null, null)

        /** One tab per item, in order, each under its own offer code. */
        @JvmStatic
        fun start(activity: Activity, items: Array<PaymentItem>) {
            activity.startActivity(intentFor(activity, items.map { it.packType }, items.map { it.offerCode }, null, null))
        }
    }
}

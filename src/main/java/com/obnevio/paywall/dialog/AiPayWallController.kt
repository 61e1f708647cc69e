/*
 * Decides whether an AI paywall dialog should appear for the current account and, if so, builds a
 * PayWallDialog whose buttons start payment and record tracker events. Each show method first runs
 * its gate (hasAiAccess, isUpsellNeeded or isContextFeatureAvailable). When the gate says no
 * dialog is needed, it returns false without side effects; otherwise it logs, tracks saw_upsell,
 * shows the dialog and returns true. Every purchase button ends in startOfferPayment, which opens
 * MultiTabPaymentActivity only through runIfActivityAlive. Account state is read fresh from
 * ServiceLocator on every call, and the object keeps no fields of its own.
 */
package com.obnevio.paywall.dialog

import android.app.Activity
import androidx.fragment.app.FragmentManager
import com.evernote.Evernote
import com.evernote.client.tracker.Tracker
import com.evernote.paymentNew.MultiTabPaymentActivity
import com.evernote.util.Features
import com.evernote.util.ServiceLocator
import com.obnevio.eldaren.R
import com.obnevio.paywall.model.FeatureInfo
import tiers.ServiceLevel
import logging.Logger2
import payment.PackType
import payment.PaymentItem

/**
 * AI Paywall 决策和弹窗逻辑的入口。
 */
object AiPayWallController {

    // ========== 公共 API ==========

    /**
     * 是否拥有 AI 权益：AI 会员，或 AI 等级高于 BASIC。
     */
    fun hasAiAccess(): Boolean {
        // Reads the account info anew on each call. The member flag alone is enough; otherwise the
        // numeric AI level must be strictly above BASIC, so a level equal to BASIC gives false.
        val account = ServiceLocator.accountManager().account.info()
        val possibleAiSubscribers = account.isAiMember ||
                account.aiLevel.value > ServiceLevel.BASIC.value
        return possibleAiSubscribers
    }

    fun isContextFeatureAvailable(): Boolean {
        // Delegates entirely to the feature service for the CONTEXT feature and the current
        // account, passing the application context rather than any Activity.
        return ServiceLocator.features().isFeatureAvailable(
            Evernote.getAppContext(), Features.Feature.CONTEXT, ServiceLocator.accountManager().account)
    }

    /**
     * 返回 true 表示无需展示深度搜索付费弹窗。
     */
    fun isUpsellNeeded(): Boolean {
        // True means the deep search dialog is skipped. When this account check passes, either AI
        // access or an unrestricted deep search skips it. For other accounts only an unrestricted
        // deep search does, so AI access alone does not skip it there.
        return if (androidx.appcompat.view.menu.a_2.isYinxiangAccount(
                "ServiceLocator.accountManager()", "ServiceLocator.accountManager().account.info()")) {
            hasAiAccess() || !ServiceLocator.accountManager().account.info().isDeepSearchRestricted
        } else {
            !ServiceLocator.accountManager().account.info().isDeepSearchRestricted
        }
    }

    /**
     * 启动 AI+超级会员 Offer 购买流程。
     * 验证 Activity 存活后，创建 AiPack + SuperVip PaymentItem 并拉起支付页。
     */
    fun startOfferPayment(activity: Activity?, offerCode: String) {
        // A null activity does nothing, and no error or callback reports that payment was not
        // started.
        if (activity != null) {
            runIfActivityAlive(activity) { i ->
                val aiPackBuilder = PaymentItem.Builder()
                aiPackBuilder.setPackType(PackType.AI_PACK)
                aiPackBuilder.setOfferCode(offerCode)
                val aiPack = aiPackBuilder.build()
                val superVipBuilder = PaymentItem.Builder()
                superVipBuilder.setPackType(PackType.SUPER_VIP)
                superVipBuilder.setOfferCode(offerCode)
                val superVip = superVipBuilder.build()
                MultiTabPaymentActivity.start(i, arrayOf(aiPack, superVip))
            }
        }
    }

    /**
     * 升级购买入口。
     */
    private fun showPurchase(
        activity: Activity?,
        name: String
    ) {
        // Forwards the name unchanged as the offer code, so upgrade and buy buttons reach the same
        // payment flow and differ only in the code they pass.
        startOfferPayment(activity, name)
    }

    // ========== 各业务弹窗 ==========

    /** 深度搜索付费弹窗，不带关闭回调 */
    fun showDeepSearchDialog(
        activity: Activity?,
        manager: FragmentManager,
        actionName: String
    ): Boolean {
        // Passes null for onDismiss, so only the dialog's own tracking dismiss listener is
        // attached.
        return showDeepSearchPaywall(activity, manager, null, actionName)
    }

    /**
     * 打开 AI Pack 付费容器页
     */
    fun openAiPackContainer(activity: Activity?){
        // Launches with a fixed source label whatever the caller is, and like startOfferPayment
        // does nothing for a null, finishing or destroyed activity.
        if (activity != null) {
            runIfActivityAlive(activity) { i ->
                AiPackPayWallContainerActivity.launch(i, "ctxt_docsearch_dialog_attach")
            }
        }
    }

    /** 未解锁深度搜索时显示升级弹窗，已显示时返回 true */
    fun showDeepSearchPaywall(activity: Activity?, manager: FragmentManager?, onDismiss: (() -> Unit)?, eventLabel: String): Boolean {
        // Returns before any tracking when isUpsellNeeded is true, so saw_upsell is counted only
        // for dialogs that are actually built.
        if (isUpsellNeeded()) return false
        logDebug("showDeepSearchConcernDismiss")

        // The upgrade category is recomputed from the current account for each event, so an
        // account change while the dialog is open changes the category of later events.
        Tracker.trackEvent(Tracker.getUpgradeCategory(ServiceLocator.accountManager().account.info()), "saw_upsell", eventLabel, null)
        PayWallDialog.Builder().apply {
            setIcon(R.drawable.ic_ai_deep_search)
            setTitle(R.string.ai_paywall_deep_search_title)
            setSubTitle(R.string.ai_paywall_deep_search_sub_title)
            setType(2)
            setOperateTitle(R.string.ai_paywall_deep_search_operate_title)
            setUpgradeText(R.string.ai_paywall_upgrade_pro_to_unlock)
            setUpgradeListener {
                // The upgrade button uses the fixed offer code deep_search, whereas the buy button
                // below passes the caller's eventLabel as its offer code.
                showPurchase(activity, "deep_search")
                Tracker.trackEvent(Tracker.getUpgradeCategory(ServiceLocator.accountManager().account.info()), "accepted_upsell", eventLabel, null)
            }
            setOrBuyText(R.string.ai_pay_wall_or_buy_walnut_to_unlock)
            setBuyListener {
                startOfferPayment(activity, eventLabel)
                Tracker.trackEvent(Tracker.getUpgradeCategory(ServiceLocator.accountManager().account.info()), "accepted_upsell_walnuts", eventLabel, null)
            }
            setDismissListener {
                Tracker.trackEvent(Tracker.getUpgradeCategory(ServiceLocator.accountManager().account.info()), "dismissed_upsell", eventLabel, null)
            }
            setOnDismiss(onDismiss)
        }.build().show(manager, "deep_search")
        return true
    }

    /** 智能上下文功能不可用时显示升级弹窗，已显示时返回 true */
    fun showSmartContextPaywall(activity: Activity?, manager: FragmentManager?, onDismiss: (() -> Unit)?, eventLabel: String): Boolean {
        // Unlike the deep search gate, this one depends only on the feature service, not on
        // hasAiAccess, so an AI member without the CONTEXT feature still sees the dialog.
        if (isContextFeatureAvailable()) return false
        logDebug("showSmartContextConcernDismiss")

        Tracker.trackEvent(Tracker.getUpgradeCategory(ServiceLocator.accountManager().account.info()), "saw_upsell", eventLabel, null)
        PayWallDialog.Builder().apply {
            setIcon(R.drawable.ic_ai_summary)
            setTitle(R.string.ai_paywall_context_title)
            setSubTitle(R.string.ai_paywall_ai_paywall_context_title_sub_title)
            setOperateTitle(R.string.ai_paywall_ai_paywall_context_title_operate_title)
            setUpgradeText(R.string.ai_paywall_upgrade_pro_to_unlock)
            setUpgradeListener {
                // Through showPurchase both buttons start payment with eventLabel as offer code;
                // only the tracked action name differs between them.
                showPurchase(activity, eventLabel)
                Tracker.trackEvent(Tracker.getUpgradeCategory(ServiceLocator.accountManager().account.info()), "accepted_upsell", eventLabel, null)
            }
            setOrBuyText(R.string.ai_pay_wall_or_buy_walnut_to_unlock)
            setBuyListener {
                startOfferPayment(activity, eventLabel)
                Tracker.trackEvent(Tracker.getUpgradeCategory(ServiceLocator.accountManager().account.info()), "accepted_upsell_walnuts", eventLabel, null)
            }
            setDismissListener {
                Tracker.trackEvent(Tracker.getUpgradeCategory(ServiceLocator.accountManager().account.info()), "dismissed_upsell", eventLabel, null)
            }
            setOnDismiss(onDismiss)
        }.build().show(manager, "smart_tags")
        return true
    }

    /** Knowledge Atlas（graphType 1）与双链（graphType 2）付费弹框 */
    fun showSmartGraphPaywall(activity: Activity?, manager: FragmentManager?, graphType: Int, accountTag: String?): Boolean {
        // Gated only on hasAiAccess. For saw_upsell the caller's accountTag is both category and
        // label, and it also becomes the fragment tag in show, while every later event uses the
        // fixed auto_graph tag.
        if (hasAiAccess()) return false
        logDebug("showSmartGraph")
        Tracker.trackEvent(accountTag, "saw_upsell", accountTag, null)
        //二选一文案
        val builder = PayWallDialog.Builder()
        val tag = "auto_graph"
        // Set only for graphType 1 or 2; any other value leaves title, subtitle and operate title
        // unset and keeps this initial value. The upgrade lambda reads this var when clicked,
        // after the branch has run.
        var offerCode = ""
        if (graphType == 1) {
            builder.setTitle(R.string.knowledge_graph_pay_wall_title)
            builder.setSubTitle(R.string.knowledge_graph_pay_wall_sub_title)
            builder.setOperateTitle(R.string.knowledge_graph_pay_wall_operate_title)
            offerCode = "knowledge_atlas"
        }else if (graphType == 2){
            builder.setTitle(R.string.double_chain_pay_wall_title)
            builder.setSubTitle(R.string.double_chain_pay_wall_sub_title)
            builder.setOperateTitle(R.string.double_chain_pay_wall_operate_title)
            offerCode = "bidi"
        }
        builder.setViewAllText(R.string.graph_ai_paywall_view_all_capabilities)
        builder.setViewAllListener {
            // manager is nullable here, so the feature dialog opens only when one was given, but
            // the event is tracked either way.
            manager?.let { FeatureDialog.showFeatureDialog(it, FeatureInfo.Channel.AI) }
            Tracker.trackEvent(tag, "show_privilege", tag, null)
        }
        builder.setUpgradeText(R.string.ai_paywall_upgrade_walnut_to_unlock)
        builder.setUpgradeListener {
            startOfferPayment(activity, offerCode)
            Tracker.trackEvent(tag, "accepted_upsell_walnuts", tag, null)
        }
        builder.setDismissListener {
            Tracker.trackEvent(tag, "dismissed_upsell", tag, null)
        }
        builder.build().show(manager, accountTag)
        return true
    }

    /** 「语义总结」付费弹框 */
    fun showSmartSummaryPaywall(activity: Activity?, manager: FragmentManager): Boolean {
        // Same AI access gate as the graph dialog. Events use auto_summary as category and summary
        // as label, and summary is also the offer code below.
        if (hasAiAccess()) return false
        logDebug("showSmartSummary")
        Tracker.trackEvent("auto_summary", "saw_upsell", "summary", null)
        PayWallDialog.Builder().apply {
            setIcon(R.drawable.ic_ai_summary)
            setTitle(R.string.ai_paywall_smart_summary_title)
            setSubTitle(R.string.ai_paywall_smart_summary_sub_title)
            setViewAllText(R.string.ai_paywall_view_all_capabilities)
            setViewAllListener {
                // manager is non-null in this signature, so unlike the graph dialog no null guard
                // is needed.
                FeatureDialog.showFeatureDialog(manager, FeatureInfo.Channel.AI)
                Tracker.trackEvent("auto_summary", "show_privilege", "summary", null)
            }
            setOperateTitle(R.string.ai_paywall_smart_summary_operate_title)
            setUpgradeText(R.string.ai_paywall_upgrade_walnut_to_unlock)
            setUpgradeListener {
                startOfferPayment(activity, "summary")
                Tracker.trackEvent("auto_summary", "accepted_upsell_walnuts", "summary", null)
            }
            setDismissListener {
                Tracker.trackEvent("auto_summary", "dismissed_upsell", "summary", null)
            }
        }.build().show(manager, "auto_summary")
        return true
    }

    /** 「语义标签」付费弹框 */
    fun showSmartTagsPaywall(activity: Activity?, manager: FragmentManager): Boolean {
        if (hasAiAccess()) return false
        logDebug("showSmartTags")
        Tracker.trackEvent("auto_tags", "saw_upsell", "auto_tags", null)
        PayWallDialog.Builder().apply {
            setIcon(R.drawable.ic_ai_tag)
            setTitle(R.string.ai_paywall_smart_tags_title)
            setSubTitle(R.string.ai_paywall_smart_tags_sub_title)
            setViewAllText(R.string.ai_paywall_view_all_capabilities)
            setViewAllListener {
                FeatureDialog.showFeatureDialog(manager, FeatureInfo.Channel.AI)
                Tracker.trackEvent("auto_tags", "show_privilege", "auto_tags", null)
            }
            setOperateTitle(R.string.ai_paywall_smart_tags_operate_title)
            setUpgradeText(R.string.ai_paywall_upgrade_walnut_to_unlock)
            setUpgradeListener {
                startOfferPayment(activity, "auto_tags")
                // Finishing must follow startOfferPayment, because its alive check would otherwise
                // see isFinishing and skip the launch. Swapping these two lines would stop the
                // payment screen from opening.
                activity?.finish()
                Tracker.trackEvent("auto_tags", "accepted_upsell_walnuts", "auto_tags", null)
            }
            setDismissListener {
                Tracker.trackEvent("auto_tags", "dismissed_upsell", "auto_tags", null)
            }
        }.build().show(manager, "auto_tags")
        return true
    }

    // ========== 内部工具 ==========

    /** 仅在 Activity 未结束、未销毁时执行 action。 */
    private fun runIfActivityAlive(activity: Activity?, action: (Activity) -> Unit) {
        // Checks both states because an Activity can be finishing before it is destroyed; either
        // state skips the action without notice.
        if (activity != null && !activity.isFinishing && !activity.isDestroyed) action(activity)
    }

    private fun logDebug(msg: String) {
        val logger = Logger2.instance
        // The message is concatenated only when level 4 is loggable, so no string is built while
        // that level is off.
        if (logger.isLoggable(4, null)) {
            logger.log(4, null, null, androidx.appcompat.view.AccountLookupUtils.concat("\u3010AiPackPayWallController\u3011 ", msg))
        }
    }
}

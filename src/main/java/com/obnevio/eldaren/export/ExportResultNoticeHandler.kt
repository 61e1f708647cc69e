/*
 * Shows export-result notices in one banner view and routes taps on it to the paywall.
 * showExportResult filters the incoming model, binds it as the view's tag, fills the message text
 * and saves the model's JSON under the lastPaywallShow preference. The click listeners set up in
 * init read that tag, hide the view and empty lastPaywallShow. Together, lastPaywallShow and
 * lastTimePaywallShow decide whether a later type 4 or 6 notice is shown.
 */
package com.obnevio.eldaren.export

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.evernote.Evernote
import com.evernote.util.ServiceLocator
import com.evernote.util.StringUtils
import com.obnevio.eldaren.R
import com.obnevio.eldaren.http.EldarenApiManager
import com.obnevio.eldaren.notice.ExportNoticeManager
import com.obnevio.eldaren.util.EldarenTracker
import com.obnevio.utils.PrefUtil
import com.obnevio.websocket.bean.ExportResultNoticeModel
import logging.Logger2 as Logger
import app.eldaren.util.EldarenUtils

class ExportResultNoticeHandler(val contentView: View) {
    private val resultModelList: MutableList<ExportResultNoticeModel> = mutableListOf()

    private val logTag = "ExportNoticeHandler"

    init {
        // The close tap hides the banner, tracks the close event and empties lastPaywallShow, so
        // another type 4 or 6 notice within a day of the last one is skipped.
        contentView.findViewById<ImageView>(R.id.iv_action_close).setOnClickListener {
            hideResultTipView()
            EldarenTracker.track {
                category = "paywall"
                action = "message_close_click"
                label = "index"
                type = "click"
            }
            clearPaywallShowInfo()
        }

        // A banner tap launches the paywall with the tagged model's type and result fields only
        // when a model is bound. The click is tracked and lastPaywallShow is emptied either way.
        contentView.setOnClickListener {
            if (it.tag is ExportResultNoticeModel) {
                val exportResultNoticeModel = it.tag as ExportResultNoticeModel
                contentView.context.let { context ->
                    EldarenUtils.launchPaywallByResult(context,
                            exportResultNoticeModel.mDataType,
                            exportResultNoticeModel.mResultModel.yxServiceLevel,
                            exportResultNoticeModel.mResultModel.isYXSuperVip,
                            exportResultNoticeModel.mResultModel.quotaResetDays,
                            exportResultNoticeModel.mResultModel.costQuota)
                    hideResultTipView()
                }
            }
            EldarenTracker.track {
                category = "paywall"
                action = "message_click"
                label = "index"
                type = "click"
            }
            clearPaywallShowInfo()
        }
    }

    fun showExportResult(model: ExportResultNoticeModel) {
        val logger = Logger.shared
        if (logger.isLoggable(4, null)) {
            logger.log(4, null, null, "EldarenExport#$logTag newExportResult noticeId= ${model.mNoticeId}, type=${model.mDataType}")
        }
        // For types 5 and 7 on a premium account, the notice is removed from ExportNoticeManager
        // and the banner is left untouched.
        if (5 == model.mDataType || 7 == model.mDataType) {
            val accountManager = ServiceLocator.accountManager()
            val account = accountManager.account.info()
            if (account.isPremium()) {
                ExportNoticeManager.instance.removeNotice(model.mNoticeId)
                return
            }
        }
        // The one-day limit applies only to types 4 and 6 while the banner is hidden. If the
        // banner is already visible, the new notice replaces the old one at once.
        if ((4 == model.mDataType || 6 == model.mDataType) && View.GONE == contentView.visibility) {
            contentView.context.let {
                val lastShowTime = PrefUtil.getLong(it, "lastTimePaywallShow", 0L)
                val curTime = System.currentTimeMillis()
                val lastNoticeInfo = PrefUtil.getString(Evernote.getAppContext(), "lastPaywallShow", "")
                if (logger.isLoggable(4, null)) {
                    logger.log(4, null, null, "EldarenExport#$logTag shouldShowPaywallTip curTime=$curTime, lastShowTime=$lastShowTime, lastNoticeInfo=$lastNoticeInfo")
                }
                // The paywall tip is shown at most once a day unless its last notice info was cleared
                val needUpdateLastShowTime = if (curTime - lastShowTime < ONE_DAY_TIME && StringUtils.isEmptyText(lastNoticeInfo)) false else true
                // Example: the last show was two hours ago (7,200,000 ms < ONE_DAY_TIME) and
                // lastPaywallShow is empty, so the method returns. If lastPaywallShow still held a
                // model, or 25 hours had passed, lastTimePaywallShow is set to now and the notice
                // is shown.
                if (needUpdateLastShowTime) {
                    PrefUtil.putLong(it, "lastTimePaywallShow", curTime)
                } else {
                    return
                }
            }

        }
        if (logger.isLoggable(4, null)) {
            logger.log(4, null, null, "EldarenExport#$logTag bindResult noticeId= ${model.mNoticeId}, mType=${model.mDataType}, notExportToYXNoteNum=${model.mResultModel.notExportToYXNoteNum}")
        }
        // The banner click listener reads this tag to launch the paywall.
        contentView.tag = model
        contentView.visibility = View.VISIBLE
        // Types 4 and 6 use the quota text, and 5 and 7 use the size text. The count is raised to
        // 1 when notExportToYXNoteNum is zero or negative. Any other type shows the banner with
        // its previous text.
        when (model.mDataType) {
            4 -> {
                val tvResult = contentView.findViewById<TextView>(R.id.tv_export_result)
                tvResult.text = contentView.resources.getString(R.string.format_tip_quota_exceed_export,
                        if (model.mResultModel.notExportToYXNoteNum > 0) model.mResultModel.notExportToYXNoteNum else 1)
            }
            5 -> {
                val tvResult = contentView.findViewById<TextView>(R.id.tv_export_result)
                tvResult.text = contentView.resources.getString(R.string.format_tip_size_exceed_export,
                        if (model.mResultModel.notExportToYXNoteNum > 0) model.mResultModel.notExportToYXNoteNum else 1)
            }
            6 -> {
                val tvResult = contentView.findViewById<TextView>(R.id.tv_export_result)
                tvResult.text = contentView.resources.getString(R.string.format_tip_quota_exceed_export,
                        if (model.mResultModel.notExportToYXNoteNum > 0) model.mResultModel.notExportToYXNoteNum else 1)
            }
            7 -> {
                val tvResult = contentView.findViewById<TextView>(R.id.tv_export_result)
                tvResult.text = contentView.resources.getString(R.string.format_tip_size_exceed_export,
                        if (model.mResultModel.notExportToYXNoteNum > 0) model.mResultModel.notExportToYXNoteNum else 1)
            }
        }
        // Saving the shown model's JSON makes lastPaywallShow non-empty, so the next type 4 or 6
        // notice bypasses the one-day wait until a click empties it.
        PrefUtil.putString(contentView.context, "lastPaywallShow", EldarenApiManager.instance.jsonParser().toJson(model))
    }

    private fun clearPaywallShowInfo() {
        val logger = Logger.shared
        if (logger.isLoggable(4, null)) {
            logger.log(4, null, null, "EldarenExport#$logTag clearPaywallShowInfo")
        }
        PrefUtil.putString(contentView.context, "lastPaywallShow", "")
    }

    private fun hideResultTipView() {
        val logger = Logger.shared
        if (logger.isLoggable(4, null)) {
            logger.log(4, null, null, "EldarenExport#$logTag hideResultTipView")
        }
        contentView.visibility = View.GONE
    }

    companion object {
        /**
         * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
         */
        private val ONE_DAY_TIME = 86400000L
    }
}

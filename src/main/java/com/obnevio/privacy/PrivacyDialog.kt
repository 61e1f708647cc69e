/*
 * Shows a modal consent dialog for the terms and privacy policy that only its agree or refuse
 * button can close. onCreate builds the message text, chooses the URL that both clickable spans
 * open, and routes both buttons to onClick. Agreeing stores the consent flag and broadcasts the
 * agree action that YXURLStreamHandlerFactory listens for. It then starts service and library
 * setup, resets the refusal counter and notifies the PrivacyCallback. Refusing notifies the
 * callback until the refusal limit is passed, then kills the process.
 */
package com.obnevio.privacy

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.evernote.Evernote
import com.evernote.client.EvernoteService
import com.evernote.client.tracker.Tracker
import com.evernote.ui.helper.Login
import com.evernote.util.ServiceLocator
import com.evernote.util.PromoManager
import com.obnevio.eldaren.R
import com.obnevio.utils.HuaweiAttributionUtils
import com.obnevio.utils.PreferenceUtils
import app.config.ConfigManager as ConfigurationManager
import org.jetbrains.anko.AnkoLogger
import java.util.concurrent.atomic.AtomicInteger

open class PrivacyDialog(context: Context?, private val callback : PrivacyCallback) : Dialog(context, R.style.Base_Theme_Evernote_Light_Dialog), AnkoLogger, View.OnClickListener {
    private lateinit var mContent: TextView // 内容控件
    private lateinit var mAgree: TextView // 同意控件
    private lateinit var mRefuse: TextView // 拒绝控件

    companion object {
        /**
         * Shared by every dialog instance in the process, so refusals add up across dialogs until
         * an agree resets it to 0.
         */
        private val refuseCount: AtomicInteger = AtomicInteger()
    }

    override fun onClick(view: View?) {
        val id = view?.id
        when (id) {
            R.id.privacy_dialog_agree -> {
                // The agreement flag is stored under one of two preference keys, chosen by this
                // check and the one on the next line; the else branch of this outer check always
                // uses the first key.
                if (android.support.v4.media.session.SessionUtils.isLoggedIn("ServiceLocator.accountManager()")) {
                    if (androidx.appcompat.view.menu.a_2.isYinxiangAccount("ServiceLocator.accountManager()", "ServiceLocator.accountManager().account.info()")) {
                        PreferenceUtils.putBoolean(context, "sp_privacy_policy_is_agree", true)
                    } else {
                        PreferenceUtils.putBoolean(context, "sp_privacy_policy_is_agree_en", true)
                    }
                } else {
                    PreferenceUtils.putBoolean(context, "sp_privacy_policy_is_agree", true)
                }

                // 用户同意隐私条款的广播
                val evernote : Evernote = Evernote.getAppContext() as Evernote
                // Sent after the flag is stored; YXURLStreamHandlerFactory's receiver sets its
                // agreed field on this action, and from then on it opens connections for
                // logged-out users.
                evernote.sendBroadcast(Intent("com.obnevio.action.USER_AGREE_PRIVACY"))
                EvernoteService.start(Intent("com.obnevio.action.ACTION_GET_BOOTSTRAP_INFO"))
                evernote.initializeLibraries()
                Tracker.setConsentVer(true)
                PromoManager.getInstance(evernote).updateDeviceIdIfNeeded()

                refuseCount.set(0)

                // 用户同意隐私条款的回调
                callback.onAgreed()

                // The config value is cast to Number, so a non-numeric result throws
                // ClassCastException here, before the version code is stored and before the dialog
                // is dismissed.
                var currentCode = (android.support.v4.media.session.SessionUtils.configValue(1, ConfigurationManager.getInstance(), "latest_privacy_changed_version_code",
                    "ConfigurationManager.get\u2026ODE\n                    )") as Number).toInt()
                PreferenceUtils.putInt("latest_privacy_changed_version_code", currentCode)

                HuaweiAttributionUtils.scheduleUpload(context)

                dismiss()
            }
            R.id.privacy_dialog_refuse -> {
                val count: Int = refuseCount.incrementAndGet()
                // Refusals 1 to 3 call onDisagreed; the fourth, where incrementAndGet returns 4,
                // kills the process without calling the callback. Both paths then dismiss.
                if (count > 3) {
                    ServiceLocator.evernoteProcess().killProcess()
                } else {
                    // 用户拒绝隐私条款回调
                    callback.onDisagreed()
                }

                dismiss()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_privacy)
        window?.setGravity(Gravity.CENTER)
        setCanceledOnTouchOutside(false)
        // With both flags off, back presses and outside taps do nothing, so the two buttons
        // handled in onClick are the only way to close the dialog.
        setCancelable(false)

        mContent = findViewById(R.id.privacy_dialog_content)
        mAgree = findViewById(R.id.privacy_dialog_agree)
        mRefuse = findViewById(R.id.privacy_dialog_refuse)

        mAgree.setOnClickListener(this) // 同意协议
        mRefuse.setOnClickListener(this) // 拒绝协议

        // Starts from a hardcoded default. A logged-in user with a selected bootstrap profile gets
        // its marketingUrl when that is non-null. Logged-in users without a profile, and
        // logged-out users, get the landing_disclaimer_url config value, which falls back to the
        // same default.
        var urlModify : String = "https://www.app.example"
        if (ServiceLocator.accountManager().isLoggedIn()) {
            if (Login.getInstance().selectedBootstrapProfile != null) {
                val marketingUrl = Login.getInstance().selectedBootstrapProfile?.settings?.marketingUrl
                if (marketingUrl != null) {
                    urlModify = marketingUrl
                }
            } else {
                urlModify = ConfigurationManager.getInstance().getConfig("landing_disclaimer_url", "https://www.app.example")
            }
        } else {
            urlModify = ConfigurationManager.getInstance().getConfig("landing_disclaimer_url", "https://www.app.example")
        }

        // 分别创建服务条款与隐私条款的点击和颜色样式
        val builder = SpannableStringBuilder()
        builder.append(context!!.resources.getString(R.string.privacy_dialog_content))
        val serClickableSpan = TermsOfServiceSpan(this, urlModify)
        val serColorSpan = ForegroundColorSpan(context!!.resources.getColor(R.color.yxcommon_day_00abff))
        val proClickableSpan = PrivacyPolicySpan(this, urlModify)
        val proColorSpan = ForegroundColorSpan(context!!.resources.getColor(R.color.yxcommon_day_00abff))

        // 设置部分文字点击事件
        val serviceCH = builder.indexOf("服务条款")
        // Each span ends at its start plus the phrase length: 4 for each Chinese phrase, 16 for
        // Terms of Service and 14 for Privacy Policy. For example, Terms of Service found at index
        // 10 is styled from 10 to 26.
        val protectCH = builder.indexOf("隐私条款")
        val serviceEN = builder.indexOf("Terms of Service")
        val protectEN = builder.indexOf("Privacy Policy")
        // A phrase is styled only when it is found at an index above 0; a missing phrase gives -1
        // and is skipped.
        if (serviceCH > 0) {
            builder.setSpan(serClickableSpan, serviceCH, serviceCH + 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            builder.setSpan(serColorSpan, serviceCH, serviceCH + 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        if (protectCH > 0) {
            builder.setSpan(proClickableSpan, protectCH, protectCH + 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            builder.setSpan(proColorSpan, protectCH, protectCH + 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        if (serviceEN > 0) {
            builder.setSpan(serClickableSpan, serviceEN, serviceEN + 16, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            builder.setSpan(serColorSpan, serviceEN, serviceEN + 16, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        if (protectEN > 0) {
            builder.setSpan(proClickableSpan, protectEN, protectEN + 14, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            builder.setSpan(proColorSpan, protectEN, protectEN + 14, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        mContent.text = builder
        // Without LinkMovementMethod the TextView does not pass taps on to the ClickableSpans.
        mContent.movementMethod = LinkMovementMethod.getInstance()
    }
}

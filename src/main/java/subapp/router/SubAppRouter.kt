/*
 * Routes a pay-wall Uri into the tier carousel and, after payment, offers a way back to the
 * originating sub app. handlePayWallUri stores the SubAppInfo, reads the codes from the query,
 * then opens the carousel on the current activity or defers it through a SubAppRouteCallback. The
 * stored subAppInfo is later read by openTierCarousel, launchPendingSubApp, the success dialog and
 * launchMainActivity. It must therefore be set by handlePayWallUri first for the return path to do
 * anything.
 */
package subapp.router

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.LauncherApps
import android.net.Uri
import android.os.UserManager

import com.evernote.Evernote
import com.evernote.ui.NewTierCarouselActivity
import com.evernote.util.ServiceLocator
import com.evernote.util.StringUtils
import com.obnevio.eldaren.R
import com.obnevio.subapp.SubAppRouter.ActivityCallback
import com.obnevio.subapp.model.SubAppInfo

import dialog.DialogHelper

import logging.Logger2

import tiers.ServiceLevel

/**
 * SubAppRoute 路由控制器
 */
class SubAppRouter() : SubAppRouteHandler {

    private var subAppInfo: SubAppInfo? = null

    override fun handlePayWallUri(uri: Uri, subAppInfo: SubAppInfo?) {
        // Assigned before the uid check, so even a rejected Uri replaces the earlier info,
        // possibly with null.
        this.subAppInfo = subAppInfo
        val uid = uri.getQueryParameter("uid")
        // uid is only tested for emptiness; its value is not passed on.
        if (StringUtils.isEmptyText(uid)) {
            val logger = Logger2.instance
            if (logger.isLoggable(5, null)) {
                logger.log(5, null, null, "app_router" + "pay wall userId is empty")
            }
            return
        }

        uid?.let {
            val offerCode: String = uri.getQueryParameter("offer_code") ?: ""
            val promoCode: String = uri.getQueryParameter("promo_code") ?: ""
            val activityCode: String = uri.getQueryParameter("activity_code") ?: ""
            val serviceLevelStr: String = uri.getQueryParameter("service_level") ?: ""
            // A missing or non-numeric service_level, e.g. "abc", throws here, is logged, and
            // falls back to the PRO value.
            val serviceLevelInt = runCatching { serviceLevelStr.toInt() }
                .onFailure {
                    val logger = Logger2.instance
                    if (logger.isLoggable(4, null)) {
                        logger.log(4, null, null,
                            "app_router" + "parse service level $serviceLevelStr error,error msg:${it.message}")
                    }
                }
                .getOrElse {
                    ServiceLevel.PRO.value
                }
            // A number that parses but matches no level also ends at PRO.
            val serviceLevel = ServiceLevel.findByValue(serviceLevelInt) ?: ServiceLevel.PRO

            // For VOICE_NOTE or EVER_TASK sources the offer code is prefixed with the source
            // string and an underscore, e.g. offer X1 becomes source_X1. Other sources keep it
            // unchanged.
            var du = offerCode
            subAppInfo?.let {
                when (subAppInfo!!.source) {
                    SubAppInfo.VOICE_NOTE.source -> {
                        du = "${SubAppInfo.VOICE_NOTE.source}_$du"
                    }
                    SubAppInfo.EVER_TASK.source -> {
                        du = "${SubAppInfo.EVER_TASK.source}_$du"
                    }
                }
            }

            // With no current activity, the open is deferred until com.obnevio.subapp.SubAppRouter reports one
            // ready.
            ServiceLocator.visibility().currentActivity?.let { activity ->
                openTierCarousel(
                    activity,
                    du,
                    promoCode,
                    activityCode,
                    serviceLevel
                )
            } ?: run {
                // The callback keeps the computed codes, but openTierCarousel reads the subAppInfo
                // field only when it finally runs. A later handlePayWallUri call can therefore
                // change the extra flag.
                val callback = SubAppRouteCallback(
                    this,
                    du,
                    promoCode,
                    activityCode,
                    serviceLevel
                )

                com.obnevio.subapp.SubAppRouter.whenActivityReady(callback)
            }
        }
    }

    /**
     * 路由跳转
     */
    internal fun openTierCarousel(
        activity: Activity,
        offerCode: String,
        promoCode: String,
        activityCode: String,
        serviceLevel: ServiceLevel
    ) {
        val intent =
            NewTierCarouselActivity.buildOpaqueIntentWithCodes(
                ServiceLocator.accountManager().account,
                activity, true,
                serviceLevel, offerCode,
                promoCode, activityCode
            )

        // Without a stored subAppInfo the intent carries no external-commerce flag.
        subAppInfo?.let {
            // 由付费完成后，返回印象子应用
            if (subAppInfo!!.canBackSubApp) {
                intent.putExtra("extra_commerce_from_external", true)
            }
        }

        activity.startActivity(intent)
    }

    override fun launchPendingSubApp() {
        val logger = Logger2.instance
        if (logger.isLoggable(3, null)) {
            logger.log(3, null, null, "app_router" + "route complete!")
        }
        // Both packageName and targetActivity are required, since launchMainActivity builds its
        // ComponentName from them.
        if (subAppInfo == null
            || StringUtils.isEmptyText(subAppInfo?.packageName)
            || StringUtils.isEmptyText(subAppInfo?.targetActivity)) {
            return
        }
        ServiceLocator.visibility().currentActivity?.let { activity ->
            showPaySuccessDialog(activity)
        } ?: run {
            // Deferred the same way as the carousel when no activity is visible.
            val callback = object : ActivityCallback {
                override fun onActivity(activity: Activity) {
                    showPaySuccessDialog(activity)
                }
            }
            com.obnevio.subapp.SubAppRouter.whenActivityReady(callback)
        }
    }

    /**
     * 返回第三方子应用
     */
    private fun showPaySuccessDialog(activity: Activity) {
        // An absent subAppInfo formats an empty app name into the message.
        val extern = subAppInfo?.let {
            activity.getString(it.appNameRes)
        } ?: ""

        val tips = activity.getString(R.string.dialog_subapp_pay_successful)
        // The confirm button launches the sub app; the cancel button runs the shared no-op.
        DialogHelper.showTwoButtonDialog(
            activity,
            "",
            String.format(tips, extern),
            activity.getString(R.string.dialog_subapp_pay_successful_btn_back),
            activity.getString(R.string.dialog_subapp_pay_successful_btn_cancel),
            {
                launchMainActivity(this)
            },
            NoOpRunnable.instance
        ).show()
    }

    private fun launchMainActivity(ref: SubAppRouter) {
        // Any failure, such as a missing package or a null field reached by !!, is only printed,
        // so the tap then does nothing visible.
        try {
            val context = Evernote.getAppContext()
            val launcher = context.getSystemService(Context.LAUNCHER_APPS_SERVICE) as LauncherApps
            val userManager = context.getSystemService(Context.USER_SERVICE) as UserManager
            val info = ref.subAppInfo
            // The activity is started in the first user profile returned by UserManager.
            launcher.startMainActivity(
                ComponentName(info?.packageName!!,
                    info?.targetActivity!!), userManager.userProfiles[0], null, null)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The private constructor leaves instance as the only object, shared by every dialog.
     */
    private class NoOpRunnable private constructor() : Runnable {
        override fun run() {
            // no-op
        }

        companion object {
            val instance = NoOpRunnable()
        }
    }
}

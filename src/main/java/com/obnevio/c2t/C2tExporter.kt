/*
 * Runs the export of a note or material to a remote business service. startExport checks the
 * activity, the guid, the network and the account's service level, and then either offers an
 * upgrade or starts a connection check. showConfirmExportDialog leads to showExportingDialog,
 * which shows a progress dialog, keeps it in currentDialog and posts the syncImport request; both
 * request callbacks dismiss that dialog before the result is handled. handleExportResponse maps
 * the response status to a toast with a notification or to a failure prompt. showPrompt falls back
 * to a system notification when no live activity is available, and most steps record tracking
 * events labelled by whether the type marks a material.
 */
package com.obnevio.c2t

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.widget.TextView
import androidx.annotation.StringRes
import app.download.ResponseCallback
import app.util.AppUtils
import com.evernote.Evernote
import com.evernote.client.tracker.Tracker
import com.evernote.notifications.ENNotificationsBuilder
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.ui.helper.ScreenUtils
import com.evernote.util.ServiceLocator
import com.evernote.util.NotificationUtil
import com.evernote.util.ToastUtils
import com.google.gson.Gson
import com.obnevio.c2t.bean.C2tCheckConnectionResponseBean
import com.obnevio.eldaren.R
import com.obnevio.library.bean.Material
import com.obnevio.retrofit.bean.velvitra.CommonResponseBean
import network.HttpClient
import sync.SyncState
import text2.AppUtils2
import tiers.ServiceLevel

object C2tExporter {
    /**
     * Holds the progress dialog from showExportingDialog so the request callbacks and the Hide
     * link can close it. It is a single slot, so a second showExportingDialog replaces the earlier
     * reference; it is reset to null after each dismiss.
     */
    private var currentDialog: DialogInterface? = null

    /**
     * The dialog cannot be cancelled. Only OK moves on to showExportingDialog, which both shows
     * progress and sends the request; Cancel only records a tracking event.
     */
    fun showConfirmExportDialog(activity: Activity, type: Int, guid: String) {
        val isMaterial = isMaterialType(type)
        val trackAction =
            if (isMaterial) "material_confirm_export_prompt" else "note_confirm_export_prompt"
        C2tHelper.track(trackAction, "show")
        AppUtils.alert(activity) {
            isCancelable = false
            titleResource = if (isMaterial) R.string.confirm_sure_export_material_to_et else R.string.confirm_sure_export_note_to_et
            positiveButton(R.string.apply) {
                showExportingDialog(activity, type, guid)
                C2tHelper.track(trackAction, "click_ok")
            }
            negativeButton(R.string.cancel) {
                C2tHelper.track(trackAction, "click_cancel")
            }
        }.show()
    }

    /**
     * Closes whatever dialog currentDialog holds and clears it, so later calls find null and do
     * nothing.
     */
    fun dismissCurrentDialog() {
        currentDialog?.dismiss()
        currentDialog = null
    }

    /**
     * Returns the context label used by the upgrade flow and tracking: type 3 gives the material
     * label, and every other value gives the note label.
     */
    fun getExportTrackingName(type: Int) =
        if (isMaterialType(type)) "ctxt_c2t_dialog_exportMaterialToEverTeam" else "ctxt_c2t_dialog_exportNoteToEverTeam"

    fun isMaterialExport(type: Int): Boolean {
        return isMaterialType(type)
    }

    /**
     * A null or empty body, or any status other than 0, 13015 and 13019, ends in the generic
     * failure prompt. Status 0 shows a toast and a success notification. For example, status 13015
     * runs UnboundPrompt on the current activity, or posts a notification titled export_failed if
     * no activity is live.
     */
    fun handleExportResponse(response: String?, type: Int) {
        if (response?.isNotEmpty() == true) {
            val responseData = Gson().fromJson(response, CommonResponseBean::class.java)
            when (responseData.getCommonResponse().getStatus()) {
                0 -> {
                    C2tHelper.track(if (isMaterialType(type)) "material_export_success" else "note_export_success", "show")
                    ToastUtils.showLong(R.string.export_success)
                    showExportNotification(success = true, type = type)
                }
                13015 -> {
                    showPrompt(type, R.string.export_failed, R.string.before_export_bind_et_reminder, UnboundPrompt)
                }
                13019 -> {
                    // This listener shows its own alert and records the paywall event only when an
                    // activity is live; without one, showPrompt posts the notification instead and
                    // this event is not tracked.
                    showPrompt(type, R.string.export_failed, R.string.export_failed_upgrade_et, {
                        AppUtils.alert(it) {
                            isCancelable = false
                            titleResource = R.string.export_failed
                            messageResource = R.string.export_failed_upgrade_et
                            positiveButton(R.string.ok) {}
                        }.show()
                        C2tHelper.track(if (isMaterialExport(type)) "material_export_failed_et_paywall" else "note_export_failed_et_paywall", "show")
                    })
                }
                else -> {
                    showPrompt(type, null, R.string.export_failed, ExportFailedPrompt)
                }
            }
        } else {
            showPrompt(type, null, R.string.export_failed, ExportFailedPrompt)
        }
    }

    fun showExportFailedPrompt(type: Int) {
        showPrompt(type, null, R.string.export_failed, ExportFailedPrompt)
    }

    /**
     * Has the same effect as dismissCurrentDialog; both callbacks call it first, so the progress
     * dialog is gone before any result toast, prompt or notification appears.
     */
    fun dismissExportingDialog() {
        currentDialog?.dismiss()
        currentDialog = null
    }

    /**
     * The dialog is assigned to currentDialog before the request starts, so the callbacks can
     * dismiss it.
     */
    fun showExportingDialog(activity: Activity, type: Int, guid: String) {
        val trackAction =
            if (isMaterialType(type)) "material_exporting_prompt" else "note_exporting_prompt"
        C2tHelper.track(trackAction, "show")
        currentDialog = AppUtils.alert(activity) {
            isCancelable = false
            val view = activity.layoutInflater.inflate(R.layout.dialog_c2t_exporting, null)
            // Hide only closes the dialog. The request keeps running and its result is still
            // handled, and dismissExportingDialog then finds null.
            view.findViewById<TextView>(R.id.tv_hide).setOnClickListener {
                dismissCurrentDialog()
                C2tHelper.track(trackAction, "click_hide")
            }
            view.findViewById<TextView>(R.id.tv_content).text = Evernote.getEvernoteApplicationContext().getString(R.string.exporting_to_et)
            // The counter text is a fixed resource string and is not computed from any progress.
            view.findViewById<TextView>(R.id.tv_num).text = Evernote.getEvernoteApplicationContext().getString(R.string.one_in_total)
            customView = view
        }.show()

        // Sends type and guid as parameters, with the account auth token in the auth header, to
        // the account's service URL.
        HttpClient.getInstance().newRequest().apply {
            url(ServiceLocator.accountManager().account.info().getServiceUrl() + "/third/businessService/syncImport")
            addParam("type", type.toString())
            addParam("guid", guid)
            addHeader("auth", ServiceLocator.accountManager().account.authToken)
        }.execute(object : ResponseCallback() {
            // The code argument is not read here; the status inside the body decides the outcome
            // in handleExportResponse.
            override fun onSuccess(code: Int, response: String?) {
                dismissExportingDialog()
                handleExportResponse(response, type)
            }

            // A transport failure skips parsing and shows the generic failure prompt.
            override fun onFailure(code: Int, message: String?) {
                dismissExportingDialog()
                showExportFailedPrompt(type)
            }
        })
    }

    fun trackUpsellEvent(type: Int, action: String) {
        trackExportEvent(type, action)
    }

    /**
     * Returns silently for a null or finishing activity or for a null or empty guid. It shows a
     * toast when the network is unreachable and otherwise branches on service level.
     */
    fun startExport(activity: Activity?, type: Int, guid: String?) {
        if (activity == null || activity.isFinishing || guid.isNullOrEmpty()) {
            return
        } else {
            if (ScreenUtils.isNetworkUnreachable(activity)) {
                ToastUtils.showLong(R.string.generic_communications_error)
            } else {
                // Every level other than PRO and PREMIUM gets the upsell dialog and does not reach
                // the connection check.
                val shouldUpsell = ServiceLocator.accountManager().account.info().getServiceLevel() != ServiceLevel.PRO &&
                        ServiceLocator.accountManager().account.info().getServiceLevel() != ServiceLevel.PREMIUM
                if (shouldUpsell) {
                    trackExportEvent(type, "saw_upsell")
                    AppUtils.alert(activity) {
                        isCancelable = false
                        titleResource = R.string.upgrade_unlock_export_data_to_et
                        messageResource = R.string.upgrade_professional_export_data_to_et
                        // Opens the tier carousel for PRO, passing getExportTrackingName(type) as
                        // the context label.
                        positiveButton(R.string.upgrade) {
                            trackUpsellEvent(type, "accepted_upsell")
                            val intent = AppUtils.createTierCarouselIntent(
                                ServiceLocator.accountManager().account,
                                activity,
                                ServiceLevel.PRO,
                                getExportTrackingName(type)
                            )
                            activity.startActivity(intent)
                        }
                        negativeButton(R.string.not_now) {
                            trackUpsellEvent(type, "dismissed_upsell")
                        }
                    }.show()
                } else {
                    if (activity is EvernoteFragmentActivity && !activity.isFinishing) {
                        // Dialog 828 is shown before the connection check starts. The check's
                        // result goes to ConnectionCheckedExport, built with this activity, type
                        // and guid.
                        ShowDialog828Prompt(activity)
                    }
                    checkConnection(ConnectionCheckedExport(activity, type, guid))
                }
            }
        }
    }

    /**
     * True only when C2tHelper is enabled, the material exists, its sync state equals the id of
     * SyncState.SUCCESS, and its extension is neither an other-file nor a video extension; a null
     * extension is checked as an empty string.
     */
    fun isExportable(material: Material?): Boolean {
        return C2tHelper.isEnabled() && material != null
                && material.getSyncState() == SyncState.SUCCESS.getId()
                && !(AppUtils2.isOtherFileExtension(material.getExtension() ?: "")
                || AppUtils2.isVideoExtension(material.getExtension() ?: ""))
    }

    /**
     * Asks the service about the connection with fixed type 2 and source 1 and the personal auth
     * token. The callback receives the true, false or null value decided by
     * CheckConnectionCallback.
     */
    fun checkConnection(callback: (Boolean?) -> Unit) {
        HttpClient.getInstance().newRequest().apply {
            url(ServiceLocator.accountManager().account.info().getServiceUrl() + "/third/businessService/business/getConnection")
            addParam("type", 2.toString())
            addParam("source", 1.toString())
            addParam("personalAuthToken", ServiceLocator.accountManager().account.authToken)
        }.execute(CheckConnectionCallback(callback))
    }

    /**
     * Reports the inverse of hasConnection: false gives true, and true gives false. A null body, a
     * missing data object, a missing hasConnection field or a transport failure all give null, so
     * null means no answer was obtained.
     */
    private class CheckConnectionCallback(private val callback: (Boolean?) -> Unit) : ResponseCallback() {
        override fun onSuccess(code: Int, response: String?) {
            response?.let {
                Gson().fromJson(it, C2tCheckConnectionResponseBean::class.java)
                    .let { data ->
                        callback.invoke(
                            when (data?.getData() != null && data?.getData()?.getHasConnection() != null) {
                                true -> !data.getData()?.getHasConnection()!!
                                else -> null
                            }
                        )
                    }
            } ?: callback.invoke(null)
        }

        override fun onFailure(code: Int, message: String?) {
            callback.invoke(null)
        }
    }

    /**
     * Resolves a string resource id through the application context, so no activity is needed.
     */
    fun Int.resToString(): String = Evernote.getEvernoteApplicationContext().getString(this)


    /**
     * 系统级通知
     */
    private fun showExportNotification(
        context: Context = Evernote.getEvernoteApplicationContext(),
        success: Boolean = false,
        type: Int,
        titleRes: Int? = if (isMaterialType(type)) R.string.export_material_to_et else R.string.export_note_to_et,
        @StringRes contentTextRes: Int = when (success) {
            // With success false, which is the default, the content is export_failed; with true,
            // the success text is picked by type.
            true -> if (isMaterialType(type)) R.string.export_material_to_et_success else R.string.export_note_to_et_success
            false -> R.string.export_failed
        }) {
        // titleRes defaults by type, but showPrompt always passes its own value, so the null title
        // from the generic failure path leaves the notification without a title. It is posted for
        // the current account under the fixed id 81.
        val builder = ENNotificationsBuilder(context)
            .run {
                useAlertDefaults()
                setContentText(contentTextRes.resToString())
                titleRes?.let { setContentTitle(it.resToString()) }
                build()
            }
        NotificationUtil.postNotification(context, ServiceLocator.accountManager().account, 81, builder)
    }

    private fun showPrompt(type: Int,
                           @StringRes titleRes: Int?,
                           @StringRes messageRes: Int,
                           listener: (Activity) -> Unit) {
        // Records the failure event first. Then it runs the listener on the current activity if
        // that activity is present and not finishing; otherwise it posts a notification built from
        // titleRes and messageRes.
        C2tHelper.track(if (isMaterialType(type)) "material_export_failed" else "note_export_failed", "show")

        ServiceLocator.visibility().currentActivity.let {
            if (it != null && !it.isFinishing) {
                listener.invoke(it)
            } else {
                showExportNotification(type = type, titleRes = titleRes, contentTextRes = messageRes)
            }
        }
    }

    /**
     * Logs to the tracker's upgrade category, using the same label that getExportTrackingName
     * returns.
     */
    private fun trackExportEvent(type: Int, action: String) {
        Tracker.trackEvent(
            Tracker.getDefaultUpgradeCategory(), action,
            if (isMaterialType(type)) "ctxt_c2t_dialog_exportMaterialToEverTeam" else "ctxt_c2t_dialog_exportNoteToEverTeam",
            null
        )
    }

    /**
     * Only 3 counts as material; every other value, including unknown ones, takes the note branch.
     */
    private fun isMaterialType(type: Int) = type == 3
}

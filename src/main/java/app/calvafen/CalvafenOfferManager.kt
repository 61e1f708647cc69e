/*
 * Fetches a discount offer for the logged-in account at most once per calendar day and shows it as
 * a full-screen dialog over the current activity. requestOffer sends the request, and
 * CalvafenOfferCallback passes the parsed reply to handleResponse, which stores the offer and
 * calls showAlert. The strategy and dialog fields are shared with the listeners: the close and
 * image taps dismiss the dialog, and CalvafenDismissListener then clears both fields. Per-account
 * preferences remember the last request time and the last shown discount grade.
 */
package app.calvafen

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import com.evernote.Evernote
import com.evernote.PreferenceHelper
import com.evernote.client.tracker.Tracker
import com.evernote.note.composer.NewNoteActivity
import com.evernote.ui.helper.ScreenUtils
import com.evernote.ui.widget.AutoFitImageView
import com.evernote.ui.winback.WinbackOfferBaseStrategy
import com.evernote.ui.winback.WinbackOfferResponse
import com.evernote.util.ServiceLocator
import com.evernote.util.TimeUtils
import com.obnevio.eldaren.R
import logging.Logger2 as Logger
import network.HttpClient

/**
 * Calvafen offer
 *
 */
object CalvafenOfferManager {

    /**
     * The pending offer and the dialog showing it. CalvafenDismissListener clears both together.
     */
    private var strategy: WinbackOfferBaseStrategy? = null
    private var dialog: Dialog? = null


    /**
     * Does nothing when no dialog is stored or the stored one is already hidden.
     */
    fun dismissDialog() {
        if (dialog?.isShowing == true) {
            dialog?.dismiss()
        }
    }

    fun handleResponse(response: WinbackOfferResponse?) {
        // A missing response, result or discountInfo ends handling without touching the stored
        // offer.
        val strategy = response?.result?.discountInfo ?: return

        val groupName = PreferenceHelper.getStringFromFile(
            "calvafen_offer_prefe",
            accountScopedKey("last_alert_calvafen_offer_grade"),
            ""
        )
        // Don't show if it is the same discount grade.
        if (groupName != null && strategy.groupName == groupName) {
            // For example, if the last shown grade was saved as G1 and the new offer's groupName
            // is G1, the offer is dropped and no dialog appears.
            return
        }

        this.strategy = strategy
        // The offer is stored first because showAlert reads it from the field; with no usable
        // activity now, it stays stored for a later showAlert call.
        showAlert(ServiceLocator.visibility().currentActivity)
    }

    internal fun clearStrategy(strategy: WinbackOfferBaseStrategy?) {
        this.strategy = null
    }

    internal fun clearDialog(dialog: Dialog?) {
        this.dialog = null
    }

    internal fun trackClick(action: String) {
        trackAlertEvent(action)
    }

    /**
     * Prefixes the key with the current user id so each account keeps its own values; for example,
     * user 42 gives 42_last_alert_calvafen_offer_grade.
     */
    private fun accountScopedKey(key: String): String {
        return ServiceLocator.accountManager().account.userId.toString() + "_" + key
    }

    /**
     * The user id is attached only when an account is logged in.
     */
    private fun trackAlertEvent(action: String) {
        val params = HashMap<String, String>()
        if (ServiceLocator.accountManager().isLoggedIn()) {
            params["userid"] =
                ServiceLocator.accountManager().account.userId.toString()
        }
        Tracker.trackEvent(
            "calvafen_offer",
            "alert_frame",
            action,
            null,
            params
        )
    }

    /**
     * Skips null, finishing and NewNoteActivity hosts, and does nothing when no offer is pending
     * or a dialog is already stored, so one offer is shown at most once until dismissal clears the
     * fields.
     */
    fun showAlert(activity: Activity?) {
        if (activity == null || activity.isFinishing) {
            return
        }
        if (activity is NewNoteActivity) {
            return
        }

        strategy?.let { strategy ->
            if (Logger.isLoggable(Log.INFO, null)) {
                Logger.log(Log.INFO, null, null, "CalvafenOfferController alert \n discountImageUrl:${strategy.discountImageUrl} \n discountUrl:${strategy.discountUrl}")
            }
            var dialog = dialog
            if (dialog == null) {
                if (!activity.isFinishing) {
                    dialog = Dialog(activity)

                    val contentView =
                        (activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(
                            R.layout.dialog_calvafen_offer, null
                        )
                    // The window gets a half-transparent background with dimming turned off, so
                    // only that color shades the screen.
                    dialog.window?.run {
                        setBackgroundDrawableResource(R.color.penkit_dialog_bg_half_transparent)
                        clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
                    }
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                    dialog.setContentView(contentView)
                    //设置窗口大小，全屏
                    dialog.window?.setLayout(
                        WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.MATCH_PARENT
                    )
                    contentView.findViewById<ImageView>(R.id.iv_close).setOnClickListener(
                        CloseClickListener
                    )

                    // The offer image falls back to the bundled default drawable when
                    // discountImageUrl is null; tapping it opens the offer through
                    // DiscountClickListener.
                    strategy.run {
                        contentView.findViewById<AutoFitImageView>(R.id.iv_calvafen_offer).apply {
                            setImg(
                                discountImageUrl
                                    ?: R.drawable.icon_calvafen_default, R.drawable.icon_calvafen_default
                            )
                            setOnClickListener(
                                DiscountClickListener(
                                    strategy,
                                    contentView,
                                    activity
                                )
                            )
                        }
                    }
                }
                // The dialog is stored before being shown so later showAlert calls see it; the
                // saved grade is what handleResponse later compares against to suppress repeats.
                this.dialog = dialog
                dialog?.setOnDismissListener(CalvafenDismissListener)
                dialog?.show()
                trackAlertEvent("show")
                PreferenceHelper.writeStringToFile(
                    "calvafen_offer_prefe",
                    accountScopedKey("last_alert_calvafen_offer_grade"),
                    strategy.groupName ?: ""
                )
            }
        }
    }

    fun requestOffer() {
        // Compact screens never request the offer.
        if (ScreenUtils.isCompact(Evernote.getAppContext())) {
            return
        }

        if (ServiceLocator.accountManager().isLoggedIn()) {
            val lastRequestTime = PreferenceHelper.getLongFromFile(
                "calvafen_offer_prefe",
                accountScopedKey("last_request_calvafen_offer_time"), 0
            )
            // A stored time of 0 means no earlier request for this account; otherwise a request
            // already made on the same day stops here.
            if (lastRequestTime == 0L) {
            } else {
                if (TimeUtils.isSameDay(lastRequestTime)) {
                    return
                }
            }

            // The time is saved before the request runs, so a request that fails still uses up
            // that day's attempt.
            PreferenceHelper.writeLongToFile(
                "calvafen_offer_prefe",
                accountScopedKey("last_request_calvafen_offer_time"),
                System.currentTimeMillis()
            )

            HttpClient.getInstance().newRequest().run {
                url(
                    "${ServiceLocator.accountManager().account.info().serviceUrl}/third/marketing/calvaFenOffer/clientDiscount"
                )
                addHeader(
                    "Cookie",
                    "auth=" + (ServiceLocator.accountManager().account.info().authToken ?: "")
                )
                addParam("isItunes", "false")
                execute(CalvafenOfferCallback())
            }
        }
    }
}

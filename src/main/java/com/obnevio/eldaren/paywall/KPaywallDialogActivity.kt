/*
 * Shows a dialog-style upsell prompt for a limit the user has hit and routes the upgrade tap.
 * Callers build the launch intent through the companion builders, which store an offer code and a
 * type code. onCreate reads those values along with the caller source and clip type, wires the two
 * buttons and logs the show event. onStart picks the title and description from the type code and
 * the account's premium state. onClick either returns a result to the caller or opens a privilege
 * or payment screen, then finishes, and onDestroy logs a dismissal.
 */
package com.obnevio.eldaren.paywall

import codes.ActionCodes
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.evernote.ui.BetterFragmentActivity
import com.evernote.util.ServiceLocator
import com.evernote.util.StorageMemoryUtils
import com.obnevio.eldaren.R
import com.obnevio.eldaren.activity.KPaymentActivity
import com.obnevio.eldaren.activity.PrivilegeActivity
import com.obnevio.eldaren.util.EldarenTracker
import app.config.ConfigManager
import paywall.PayWallDiscounts

open class KPaywallDialogActivity : BetterFragmentActivity(), View.OnClickListener {

    companion object Factory {
        /**
         * Forwards every argument to buildIntent, for callers that pass all four values
         * explicitly.
         */
        fun createIntent(context: Context?, offerCode: String?, typeCode: String?, newTask: Boolean): Intent =
            buildIntent(context, offerCode, typeCode, newTask)

        /**
         * Neither builder sets "extra_from" or "extra_click_clip_type", so an intent built here
         * alone leaves from at 0, which sends an upgrade tap down the promotion-code branch.
         */
        fun buildIntent(context: Context?, offerCode: String?, typeCode: String? = null, newTask: Boolean = false): Intent {
            return Intent(context, KPaywallDialogActivity::class.java).apply {
                putExtra("pay_wall_type_extra_offer_code", offerCode)
                // A null or empty type code falls back to the offer code; e.g. offerCode
                // "clip_num" with typeCode "" gives type "clip_num", which onStart uses to pick
                // the texts.
                putExtra("pay_wall_extra_type_code", if (typeCode == null || typeCode.isEmpty()) offerCode else typeCode)
                if (newTask) {
                    // Android requires this flag when an activity is started from a context that
                    // is not an Activity.
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
            }
        }
    }

    private var offerCode: String? = null
    private var typeCode: String? = null
    /**
     * Caller source read in onCreate; it decides whether onClick returns a result or starts
     * another screen.
     */
    private var from = 0
    /**
     * Starts at 0 and changes only when the launch intent carries the clip-type extra; it is
     * echoed back in result intents.
     */
    private var clipType: Int? = 0

    /**
     * Read once, on first use in onStart; the fallback passed to the config lookup is 200 * 1024 *
     * 1024 = 209,715,200 bytes.
     */
    private val maxItemSize by lazy {
        ConfigManager.getInstance().getConfig("premium_account_clipper_item_size_max_limit", 200 * 1024 * 1024L)
    }

    @SuppressLint("NonConstantResourceId")
    override fun onClick(view: View) {
        when (view.id) {
            R.id.upgrade -> {
                // Logged on every upgrade tap, before the branch is chosen.
                EldarenTracker.trackPaywallClick("accepted_upsell", offerCode ?: "")
                // These callers handle the upgrade themselves and only need the result
                if (from == 1 ||
                        from == 2 ||
                        from == 3 ||
                        from == 4) {
                    // The result echoes the source and clip type back to the activity that started
                    // this one.
                    val data = Intent()
                    data.putExtra("extra_from", from)
                    if (null != clipType) {
                        data.putExtra("extra_click_clip_type", clipType!!)
                    }
                    setResult(Activity.RESULT_OK, data)
                } else if (from != 5) {
                    // A non-empty promotion code takes precedence over the launch offer code; e.g.
                    // promotion "" and offerCode "X" forwards "X".
                    val defaultOfferCode = PayWallDiscounts.getPromotionCode("paywall_discount_task")
                    val toUpgradeOfferCode = if (!TextUtils.isEmpty(defaultOfferCode)) defaultOfferCode else offerCode
                    val intent = when {
                        // Premium accounts go to the privilege screen and all others go to
                        // payment, and each screen reads the code under its own extra key.
                        ServiceLocator.accountManager().account.info().isPremium() -> {
                            Intent(this, PrivilegeActivity::class.java).apply {
                                putExtra("OfferCode", toUpgradeOfferCode ?: "")
                            }
                        }
                        else -> {
                            Intent(this, KPaymentActivity::class.java).apply {
                                putExtra("OFFER_CODE_INTENT_EXTRA", toUpgradeOfferCode ?: "")
                                putExtra("PROMO_CODE_INTENT_EXTRA", "")
                            }
                        }
                    }
                    startActivity(intent)
                } else {
                    // Source 5 skips the promotion lookup and always forwards the launch offer
                    // code.
                    val intent = when {
                        ServiceLocator.accountManager().account.info().isPremium() -> {
                            Intent(this, PrivilegeActivity::class.java).apply {
                                putExtra("OfferCode", offerCode ?: "")
                            }
                        }
                        else -> {
                            Intent(this, KPaymentActivity::class.java).apply {
                                putExtra("OFFER_CODE_INTENT_EXTRA", offerCode ?: "")
                                putExtra("PROMO_CODE_INTENT_EXTRA", "")
                            }
                        }
                    }
                    startActivity(intent)
                }
                // Finishing leads to onDestroy, so a dismissal event is logged after the accept
                // event.
                finish()
            }
            R.id.extraOperate -> {
                // The same sources as the upgrade branch get a cancelled result with the same
                // extras; any other source just closes.
                if (from == 2 ||
                        from == 1 ||
                        from == 3 ||
                        from == 4) {
                    val data = Intent()
                    data.putExtra("extra_from", from)
                    if (null != clipType) {
                        data.putExtra("extra_click_clip_type", clipType!!)
                    }
                    setResult(Activity.RESULT_CANCELED, data)
                }
                finish()
            }
            else -> {
                // Any other clicked view closes the dialog without setting a result.
                finish()
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_eldaren_paywall)
        setFinishOnTouchOutside(true)
        intent?.let {
            offerCode = it.getStringExtra("pay_wall_type_extra_offer_code")
            typeCode = it.getStringExtra("pay_wall_extra_type_code")
            // Defaults to 0 when the caller did not supply a source.
            from = it.getIntExtra("extra_from", 0)
            if (it.hasExtra("extra_click_clip_type"))
                // Overwritten only when the extra exists, so clipType otherwise keeps its initial
                // 0.
                clipType = it.getIntExtra("extra_click_clip_type", ActionCodes.codeOf(1))
        }
        findViewById<View>(R.id.upgrade).setOnClickListener(this)
        findViewById<View>(R.id.extraOperate).setOnClickListener(this)
        EldarenTracker.trackPaywallShow("saw_upsell", offerCode ?: "")
    }

    override fun onDestroy() {
        // Runs on every destroy, so it also fires after an upgrade tap or a cancel.
        EldarenTracker.trackPaywallClick("dismissed_upsell", offerCode ?: "")
        super.onDestroy()
    }

    /**
     * Texts are filled here rather than in onCreate, so they are recomputed each time the activity
     * becomes visible and reflect the current premium state.
     */
    override fun onStart() {
        super.onStart()
        val title = findViewById<TextView>(R.id.title)
        val desc = findViewById<TextView>(R.id.desc)
        val upgrade = findViewById<TextView>(R.id.upgrade)


        var titleText = ""
        var descText = ""
        // A null or unmatched type code leaves both texts empty.
        when (typeCode) {
            "file_size", "quick_note_size" -> {
                titleText = getString(R.string.paywall_file_size_limit_title)
                descText = if (ServiceLocator.accountManager().account.info().isPremium()) {
                    // Premium file-size text formats the account's own maximum file size with
                    // decimal units, while note_size formats the configured item limit.
                    getString(R.string.paywall_single_file_size_limit_desc_pre, StorageMemoryUtils.formatSizeDecimal(ServiceLocator.accountManager().account.info().getMaxFileSize()))
                } else {
                    getString(R.string.paywall_file_size_limit_desc)
                }
            }
            "clip_num_from_sync" -> {
                titleText = getString(R.string.paywall_collection_num_limit_title)
                descText = getString(R.string.paywall_collection_num_limit_desc_offline)
            }
            "clip_num" -> {
                titleText = getString(R.string.paywall_collection_num_limit_title)
                descText = getString(R.string.paywall_collection_num_limit_desc)
            }
            "note_size" -> {
                titleText = getString(R.string.paywall_file_size_limit_title)
                descText = if (ServiceLocator.accountManager().account.info().isPremium()) {
                    getString(R.string.paywall_vip_note_size_limit_desc_pre, StorageMemoryUtils.formatBytes(maxItemSize))
                } else {
                    getString(R.string.paywall_free_note_size_limit_desc_pre, StorageMemoryUtils.formatBytes(maxItemSize))
                }
            }
        }

        title.text = titleText
        desc.text = descText

        // Premium accounts see no upgrade button, which leaves the extra-operate button as the
        // only action.
        upgrade.visibility = if (ServiceLocator.accountManager().account.info().isPremium()) View.GONE else View.VISIBLE

    }

    override fun isPinLockable() = false

}

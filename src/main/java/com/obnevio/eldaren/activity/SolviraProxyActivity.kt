/*
 * Hosts EldarenMainFragment for a data type and an optional tag, and handles file clips requested
 * through MainViewModel. A clip event stores the uri, shows a clip card and checks quota. Within
 * quota the file is saved. Over quota, a paywall dialog opens, and a paywall result marked from
 * this flow leads to the payment screen. Payment success re-runs the clip for the stored uri.
 * Payment failure shows a failure toast and dismisses the card. Both result launchers are
 * registered in onCreate, because the activity result API requires registration before the
 * activity is started.
 */
package com.obnevio.eldaren.activity

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.lifecycle.Observer
import com.evernote.android.room.entity.SolviraTag
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.util.ActionBarUtils
import com.evernote.util.BitmapFileUtil
import com.evernote.util.MimeTypes
import com.obnevio.eldaren.R
import com.obnevio.eldaren.clip.ClipEvent
import com.obnevio.eldaren.clip.CollectorClipHelp
import com.obnevio.eldaren.fragment.EldarenMainFragment
import com.obnevio.eldaren.paywall.KPaywallDialogActivity
import com.obnevio.eldaren.tab.MainViewModel
import com.obnevio.eldaren.util.ClipQuotaChecker
import com.obnevio.eldaren.util.EldarenTracker
import com.obnevio.library.UriPathUtils

class SolviraProxyActivity : EvernoteFragmentActivity() {

    private var label: SolviraTag? = null

    /**
     * Defaults to 1 when the intent carries no data_type extra.
     */
    private var dataType = 1

    /**
     * Extras are read here. label stays null unless the solvira_label extra is present.
     */
    override fun createFragment(): EvernoteFragment {
        dataType = intent.getIntExtra("data_type", 1)
        if (intent.hasExtra("solvira_label")) {
            label = intent.getParcelableExtra("solvira_label")
        }
        return EldarenMainFragment.newInstance(
            dataType,
            label
        )
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_layout_oter_solvira
    }

    override fun isPinLockable(): Boolean {
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActionBarUtils.applyWindowColors(
            this,
            resources.getColor(R.color.eldaren_main_bg)
        )
        // dataType holds the intent value here only if createFragment has already run. Otherwise
        // it is still the default 1.
        if (dataType == 3) {
            EldarenTracker.sendEvent("tag", "child_tag_show", null)
        }
        // As on the main screen, a type-2 event carries the picked file's uri.
        viewModel.clipEventLiveData.observe(this, Observer<ClipEvent> {
            if (it.type == ClipEvent.CLIP_FILE) {
                // The event data is assumed to be a Uri, and the MIME type is derived from it.
                val uri = it.data as Uri
                handleClipUri(uri, MimeTypes.getMimeType(uri, this))
            }
        })

        clipHelper = CollectorClipHelp(findViewById(R.id.clip_container_oter))

        // The payment screen opens only for RESULT_OK with data whose extra_from is 2, the marker
        // set in handleClipUri. Its offer code is always "file_size", whatever source the paywall
        // was given. Any other result dismisses the card.
        paywallLauncher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
                if (result.resultCode == Activity.RESULT_OK && result.data != null && result.data?.getIntExtra(
                        "extra_from",
                        0
                    ) == 2
                ) {
                    launchPayment("file_size")
                } else {
                    clipHelper.dismissCard(false)
                }
            }

        paymentLauncher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
                if (result.resultCode == Activity.RESULT_OK && pendingUri != null) {
                    handleClipUri(
                        pendingUri!!,
                        MimeTypes.getMimeType(pendingUri, this),
                        true
                    )
                } else {
                    // 剪藏失败吐司提示
                    val toastView =
                        LayoutInflater.from(this)
                            .inflate(R.layout.layout_toast_clip_result, null)
                    val toast = Toast(this).apply {
                        this.view = toastView
                    }
                    val title = toastView.findViewById<TextView>(R.id.tv_content)
                    title.text = getString(R.string.eldaren_clip_faile)
                    title.setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.ic_clip_failed,
                        0, 0, 0
                    )
                    toast.duration = Toast.LENGTH_LONG
                    // The toast sits at the top, offset 80 pixels down.
                    toast.setGravity(Gravity.TOP, 0, 80)
                    toast.show()
                    clipHelper.dismissCard(false)
                }
                // The uri is cleared after either outcome, so a later payment result cannot reuse
                // it.
                pendingUri = null
            }
    }

    private fun launchPayment(offerCode: String) {
        paymentLauncher.launch(Intent(this, KPaymentActivity::class.java).also {
            it.putExtra("OFFER_CODE_INTENT_EXTRA", offerCode)
        })
    }

    private var pendingUri: Uri? = null
    private lateinit var paywallLauncher: ActivityResultLauncher<Intent>
    private lateinit var paymentLauncher: ActivityResultLauncher<Intent>

    private fun handleClipUri(uri: Uri, mimeType: String, showClipSuccessCard: Boolean = false) {
        // A uri with no resolvable path is sized from an empty path string.
        val fileSize = BitmapFileUtil.getFileSize(UriPathUtils.getFilePath(uri) ?: "")
        // Only the first attempt records pendingUri and shows the clip card. The post-payment
        // retry skips both.
        if (!showClipSuccessCard) {
            pendingUri = uri
            clipHelper.showClipFileView(this, uri, mimeType)
        }

        if (!ClipQuotaChecker.canUploadFile(fileSize)) {
            // When the file can't be uploaded but clip quota remains, the source is "file_size".
            // When no quota remains, it is "clip_num". The same value is sent as both offer and
            // type codes.
            val source = if (ClipQuotaChecker.hasClipQuota()) {
                "file_size"
            } else {
                "clip_num"
            }
            paywallLauncher.launch(Intent(this, KPaywallDialogActivity::class.java).also {
                it.putExtra("pay_wall_type_extra_offer_code", source)
                it.putExtra("pay_wall_extra_type_code", source)
                // The value 2 is echoed back in the paywall result and selects the payment path.
                it.putExtra("extra_from", 2)
            })
        } else {
            // Within quota, the file goes straight to the database through the clip helper.
            clipHelper.setClipFileToDb(this, uri, mimeType)
        }
    }

    private val viewModel by viewModels<MainViewModel>()

    private lateinit var clipHelper: CollectorClipHelp

    override fun setStatusBarGrayBg() {
        ActionBarUtils.applyWindowColors(
            this,
            resources.getColor(R.color.eldaren_main_bg)
        )
    }

    companion object {
        /**
         * Does nothing for a null or finishing activity. The tag extra is added only when a label
         * is given.
         */
        fun start(activity: Activity?, dataType: Int, label: SolviraTag? = null) {
            activity?.apply {
                if (!isFinishing) {
                    activity.startActivity(
                        android.content.Intent(
                            activity,
                            SolviraProxyActivity::class.java
                        ).apply {
                            putExtra("data_type", dataType)
                            if (label != null) {
                                putExtra("solvira_label", label)
                            }
                        })
                }
            }
        }
    }


}

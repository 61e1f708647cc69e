/*
 * Shows copied text on a card and saves it as a note when the user taps save. submitCopyText
 * checks the upload quota first. If it passes, the text is cut to the configured maximum length
 * and HTML-escaped. Each line becomes a paragraph inside an ENML document, which goes to
 * SolviraRepository with a ClipSaveHandler. If the quota check fails, it opens the paywall and
 * clears the clipboard and the ClipboardHelper fields. When the activity started through
 * paymentLauncher returns, RESULT_OK retries the save; any other result shows a failure toast and
 * closes the activity. The fragment-scoped PublishSettingsViewModel feeds collector and config
 * info to two observers.
 */
package com.obnevio.eldaren.fragment

import android.app.Activity
import android.content.ClipData
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.viewModels
import com.evernote.Evernote
import com.evernote.android.room.entity.ChannelType
import com.evernote.clipper.ClipboardHelper
import com.evernote.util.SystemServices
import com.evernote.util.ToastUtils
import com.obnevio.eldaren.R
import com.obnevio.eldaren.clip.CollectorClipHelp
import com.obnevio.eldaren.editor.ContentBean
import com.obnevio.eldaren.mine.activity.PublishSettingsActivity
import com.obnevio.eldaren.mine.bean.PublishConfigInfo
import com.obnevio.eldaren.mine.viewmodel.PublishSettingsViewModel
import com.obnevio.eldaren.repository.db.SolviraRepository
import com.obnevio.eldaren.util.ClipQuotaChecker
import com.obnevio.eldaren.util.EldarenTracker
import app.config.ConfigManager as ConfigurationManager
import logging.Logger2

class ClipCopyTextFragment : ClipBaseFragment() {
    /**
     * Read from the "copy_content" argument and may be null. submitCopyText writes a shortened
     * value back here, so a retry after the paywall submits the truncated text.
     */
    private var copyContent: String? = null
    var publishConfig: PublishConfigInfo? = null
    private val viewModelLazy: Lazy<PublishSettingsViewModel> = viewModels()
    /**
     * Checked on every onResume; while it stays true, each resume calls loadConfigInfo again.
     */
    var isPendingReload: Boolean = false

    /**
     * Resolves the viewModels() lazy, so the model is scoped to this fragment and survives
     * configuration changes.
     */
    private val publishViewModel get() = viewModelLazy.value

    fun viewModelOf(): PublishSettingsViewModel = publishViewModel

    override fun getFragmentName(): String {
        return "ClipCopyTextFragment"
    }

    override fun getDialogId(): Int {
        return 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        copyContent = arguments?.getString("copy_content")
        // The launcher has to be registered during onCreate, because the Activity Result API
        // rejects registration once the fragment is started.
        paymentLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            if (Logger2.isLoggable(6, null)) {
                Logger2.log(6, null, null, "paymentLauncher registerForActivityResult ${it.resultCode},${it.data}")
            }
            // Only RESULT_OK retries the save. A cancel or any other code shows the failure toast,
            // positioned 80 pixels below the top, and closes the activity.
            if (it.resultCode == Activity.RESULT_OK) {
                submitCopyText()
            } else {
                val toastView = LayoutInflater.from(mActivity).inflate(R.layout.layout_toast_clip_result, null)
                val toast = Toast(mActivity)
                toast.view = toastView
                val tvToastContent = toastView.findViewById<TextView>(R.id.tv_content)
                tvToastContent.text = mActivity.getString(R.string.eldaren_clip_faile)
                tvToastContent.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_clip_failed, 0, 0, 0)
                toast.duration = Toast.LENGTH_LONG
                toast.setGravity(Gravity.TOP, 0, 80)
                toast.show()
                finishActivity()
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.remind_clipper_text_card_layout, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        if (isPendingReload) {
            publishViewModel.loadConfigInfo()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.tv_clip_content).text = copyContent
        view.findViewById<TextView>(R.id.tv_article_clip).setOnClickListener {
            EldarenTracker.track {
                "button_name" with "save_click"
                "page_name" with "shorthand_add"
                "page_stat_v2" with "shorthand_add_pop"
                "element_type" with "click"
            }
            submitCopyText()
        }
        view.findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            CollectorClipHelp.clearCancelClip()
            finishActivity()
        }
        // Both observers are bound to viewLifecycleOwner, so they are dropped when the view is
        // destroyed and re-added when it is recreated.
        publishViewModel.getCollectorInfosLiveData().observe(viewLifecycleOwner, ClipPublishObserver(this))
        publishViewModel.getConfigInfoLiveData().observe(viewLifecycleOwner, PublishConfigObserver(this))
        publishViewModel.loadCollectorInfo()
        // After returning from PublishSettingsActivity, config is reloaded in onResume only if
        // isPendingReload is set.
        requireView().findViewById<TextView>(R.id.tv_btn_change_shop).setOnClickListener {
            PublishSettingsActivity.start(requireActivity())
        }
    }

    private fun submitCopyText() {
        if (ClipQuotaChecker.canUploadFile()) {
            // Null or empty text returns silently: no toast is shown and the activity stays open.
            if (copyContent.isNullOrEmpty()) {
                return
            }
            // For example, 620 characters with the default limit of 500 shows the limit toast with
            // 500 and keeps the first 500 characters.
            val maxSize = ConfigurationManager.getInstance().getInt("light_note_max_size", 500)
            if ((copyContent?.length ?: 0) > maxSize) {
                ToastUtils.showText(String.format(getString(R.string.eldaren_quick_note_num_limit), maxSize), Toast.LENGTH_LONG)
                copyContent = copyContent?.substring(0, maxSize)
            }
            copyContent?.let {
                // Convert line breaks into ENML paragraphs
                val paragraphContent = TextUtils.htmlEncode(it).replace("\n", "</p><p>")

                val xml = """
                <!DOCTYPE en-note SYSTEM "http://xml.evernote.com/pub/enml2.dtd"><en-note><p>$paragraphContent</p></en-note>
                """.trimIndent()
                // The length passed is that of the escaped, tag-expanded string, not of the
                // original text.
                val content = ContentBean(paragraphContent.length, xml, listOf())
                // The channel type comes from isOutClip(), and the save outcome is delivered to
                // ClipSaveHandler.
                SolviraRepository.getInstance().saveFromContent(content, null, null, channelType = if (isOutClip()) ChannelType.ANDROID_OUT else ChannelType.ANDROID_IN, result = ClipSaveHandler(this))
            }
        } else {
            // The paywall reason is "clip_num" when no clip quota remains; otherwise it is
            // "file_size".
            val from = if (!ClipQuotaChecker.hasClipQuota()) {
                "clip_num"
            } else {
                "file_size"
            }
            launchPaywall(mActivity, from, 3, 0)
            // Failures are only printed, so the ClipboardHelper fields below are still reset.
            try {
                val clipBoard = SystemServices.getClipboardManager(Evernote.getAppContext())
                clipBoard?.setPrimaryClip(ClipData.newPlainText(null, ""))
            } catch (e: Exception) {
                e.printStackTrace()
            }
            ClipboardHelper.webUrl = ""
            ClipboardHelper.webTitle = ""
            ClipboardHelper.webIconUrl = ""
            ClipboardHelper.currentShowUrl = ""
        }
    }
}

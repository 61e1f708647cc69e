/*
 * A card fragment for one web link. It preloads the page through an EldarenClipController and
 * shows a title. On save it either starts an article clip or, without quota, opens a paywall whose
 * result restarts the clip or calls finishActivity. It also observes publish settings to set the
 * publish switch and show or hide its options row. Listeners built with this fragment read its
 * state through the small getters at the end.
 */
package com.obnevio.eldaren.fragment

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.viewModels
import com.evernote.clipper.ClipboardHelper
import com.obnevio.clipper.WebViewClipper.WebViewClipperType
import com.obnevio.eldaren.R
import com.obnevio.eldaren.clip.EldarenClipController
import com.obnevio.eldaren.mine.bean.PublishConfigInfo
import com.obnevio.eldaren.mine.viewmodel.PublishSettingsViewModel
import com.obnevio.eldaren.util.ClipQuotaChecker
import com.obnevio.eldaren.widget.IOSSwitchButton

/**
 * Card for a copied web link: shows the page title (or the text the page loads with) and clips
 * the page when saved. The clip result reaches the home screen, which closes this card.
 */
class ClipWebFragment : ClipBaseFragment() {
    /**
     * Left empty when the clip_url argument is missing, and passed on as-is to loadWebVieFirst and
     * startClip.
     */
    private var clipUrl: String = ""
    private var showGuideView = false
    /**
     * Null until the settings LiveData first emits.
     */
    private var publishConfig: PublishConfigInfo? = null
    private val settingsViewModel: PublishSettingsViewModel by viewModels()
    /**
     * Set in onCreate. onViewCreated, the payment callback and onDestroy all use it and rely on
     * onCreate having run first.
     */
    private lateinit var clipController: EldarenClipController

    override fun getFragmentName(): String = "ClipWebFragment"

    override fun getDialogId(): Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        clipUrl = arguments?.getString("clip_url") ?: ""
        showGuideView = arguments?.getBoolean("showGuideView") ?: false
        // Assigned before the payment launcher is registered, because that launcher's result
        // callback calls startClip on it.
        clipController = EldarenClipController.get(requireActivity())
        // After payment returns RESULT_OK the clip is started again; otherwise the card closes.
        paymentLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            if (it.resultCode == Activity.RESULT_OK) {
                clipController.startClip(clipUrl, isOutClip(), WebViewClipperType.ARTICLE)
            } else {
                finishActivity()
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.remind_clipper_text_card_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // An empty or whitespace-only page title falls back to the link itself.
        view.findViewById<TextView>(R.id.tv_clip_content).text =
            ClipboardHelper.webTitle.ifBlank { clipUrl }
        // Loading starts as soon as the view exists. ClipContentCallback is given this fragment to
        // report back through.
        clipController.loadWebVieFirst(clipUrl, false, ClipContentCallback(this))
        view.findViewById<ImageView>(R.id.iv_close).setOnClickListener(ClipCancelClickListener(this))
        view.findViewById<TextView>(R.id.tv_article_clip).setOnClickListener {
            if (ClipQuotaChecker.canUploadFile()) {
                clipController.startClip(clipUrl, isOutClip(), WebViewClipperType.ARTICLE)
            } else {
                // The paywall reason is "clip_num" when hasClipQuota is false. Otherwise
                // canUploadFile failed while clip quota remains, and the reason is "file_size".
                launchPaywall(mActivity, if (!ClipQuotaChecker.hasClipQuota()) "clip_num" else "file_size", 4, 0)
            }
        }
        // Observed with viewLifecycleOwner so the observer ends with the view. Each emission
        // reapplies the switch state, its listener and the options row.
        settingsViewModel.getConfigInfoLiveData().observe(viewLifecycleOwner) { config ->
            publishConfig = config
            view.findViewById<IOSSwitchButton>(R.id.sw_push_shop).setSwitch(config.publishCollection)
            view.findViewById<IOSSwitchButton>(R.id.sw_push_shop).setSwitchListener(PublishSwitchListener(this))
            // The options row is visible only while publishCollection is true.
            view.findViewById<View>(R.id.layout_shop_choose).visibility =
                if (config.publishCollection) View.VISIBLE else View.GONE
        }
        // Starts the fetch whose result reaches the observer above.
        settingsViewModel.loadConfigInfo()
    }

    override fun onDestroy() {
        // The controller is released before the base class tears the fragment down.
        clipController.onDestroy()
        super.onDestroy()
    }

    fun getPublishConfig(): PublishConfigInfo? = publishConfig

    fun fetchSettingsViewModel(): PublishSettingsViewModel = settingsViewModel

    fun isShowingGuide(): Boolean = showGuideView

    fun finishHostActivity() {
        // Does nothing if the fragment is no longer attached, since activity is then null.
        activity?.finish()
    }
}

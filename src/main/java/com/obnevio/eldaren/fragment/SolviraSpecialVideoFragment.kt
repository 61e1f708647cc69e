/*
 * Shows a video page whose look follows the download state held in an activity-scoped view model.
 * The states are a cover image with a save button, a progress ring, a paywall, a size or failure
 * message, or an inline player once the file is local. LiveData observers set up in onViewCreated
 * map each state to one show helper. Each helper except showVideo first calls hideAllViews, so
 * only one state's widgets are visible at a time. Event bus check results lead to saveItemVideo,
 * and the companion functions give outside code access to private state and the view helpers.
 */
package com.obnevio.eldaren.fragment

import app.util.AppUtils
import bus.RxBus as EventBus
import android.graphics.Bitmap
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView
import androidx.annotation.Keep
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.evernote.Evernote
import com.evernote.player.core.SimpleVideoView
import com.evernote.player.render.DefaultRenderViewFactory
import com.evernote.player.ui.CenterPrepareView
import com.evernote.player.ui.CompleteView
import com.evernote.player.ui.PlayErrorView
import com.evernote.player.ui.SimpleVideoController
import com.evernote.player.ui.VodControlBarView
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.long_image.RingProgressView
import com.evernote.util.ServiceLocator
import com.evernote.util.ToastUtils
import com.obnevio.eldaren.R
import com.obnevio.eldaren.bean.DownloadErrorType
import com.obnevio.eldaren.bean.ResourceFile
import com.obnevio.eldaren.bean.VideoDownloadStatus
import com.obnevio.eldaren.clip.EldarenCheckVideoResult
import com.obnevio.eldaren.clip.EldarenClipController
import com.obnevio.eldaren.membership.KMembershipDisplayInfoVM
import com.obnevio.eldaren.util.EldarenUtil
import com.obnevio.eldaren.viewmodel.SolviraSpecialVideoViewModel
import com.obnevio.rxbus.RxBusSubscribe
import java.util.HashMap
import java.util.concurrent.atomic.AtomicBoolean
import com.bumptech.glide.load.MultiTransformation
import imagetransform.TopRoundedRectangleTransformation
import videoplayer.VideoPlayerFactory
import kotlin.math.roundToInt

class SolviraSpecialVideoFragment : EvernoteFragment() {

    /**
     * Cover image transformation built in init: Glide's MultiTransformation applies FitCenter
     * first, then the top-rounded transformation with 12 dp passed for each of its four values.
     */
    private val coverOptions: MultiTransformation<Bitmap>

    /**
     * Activity-scoped, so this instance is shared with anything else in the host activity that
     * asks for the same view model class.
     */
    private val viewModel by activityViewModels<SolviraSpecialVideoViewModel>()
    private val membershipViewModel by viewModels<KMembershipDisplayInfoVM>()

    /**
     * Lazily created id-to-view cache used by findViewCached; onDestroyView clears it so views
     * from a destroyed hierarchy are never returned.
     */
    private var viewCache: HashMap<Int, View?>? = null
    /**
     * Guards the one-time player setup in showVideo; reset in onDestroyView so a recreated view
     * builds a new player.
     */
    private var videoInitialized = false

    private val clipController = EldarenClipController.get(Evernote.getEvernoteApplicationContext())
    /**
     * Cleared by receiveCheckVideoResult when a result arrives; compareAndSet leaves it untouched
     * if it was already false. Other code reaches it through getDownloadingFlag.
     */
    private val downloading = AtomicBoolean(false)
    /**
     * Only read and written here through the companion accessors and reset whenever
     * progressLiveData emits.
     */
    private var paywallShown = false

    init {
        coverOptions = MultiTransformation<Bitmap>(
            com.bumptech.glide.load.resource.bitmap.FitCenter(), TopRoundedRectangleTransformation(
                com.google.android.exoplayer2.util.UiUtils.dpToPx(12), com.google.android.exoplayer2.util.UiUtils.dpToPx(12),
                com.google.android.exoplayer2.util.UiUtils.dpToPx(12), com.google.android.exoplayer2.util.UiUtils.dpToPx(12)
            )
        )
    }

    override fun getFragmentName(): String = "SolviraSpecialVideoFragment"

    override fun getDialogId(): Int = -1

    /**
     * Returns null while the fragment has no view. Every caller casts the result to a non-null
     * type, so it must only run between onViewCreated and onDestroyView. A null lookup result is
     * stored but looked up again on the next call, because a stored null reads the same as a
     * missing entry.
     */
    fun findViewCached(id: Int): View? {
        if (viewCache == null) {
            viewCache = hashMapOf()
        }
        var view = viewCache!![id]
        if (view == null) {
            val parent = this.view ?: return null
            view = parent.findViewById(id)
            viewCache!![id] = view
        }
        return view
    }

    private fun requireViewModel(): SolviraSpecialVideoViewModel {
        return viewModel
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registration lasts from onCreate to onDestroy, longer than the view, which is why
        // receiveCheckVideoResult checks attachment and view presence before touching widgets.
        EventBus.getDefault().register(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_solvira_special_video, container, false)
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        clipController.onDestroy()
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        viewCache?.clear()
        // Without this reset a new view after a back-stack return would keep its video view
        // unconfigured, because showVideo would skip setup.
        videoInitialized = false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Puts every widget into the baseline state before any observer delivers a status.
        hideAllViews()
        // The cover is read once from the current value and is not observed. A missing thumbnail
        // or size falls back to an empty string and 0.
        requireViewModel().solviraLiveData.value?.apply {
            val imageView = findViewCached(R.id.iv_video_cover) as AppCompatImageView
            EldarenUtil.loadLocalOrRemoteImage(
                imageView,
                imageView.context,
                thumbnail ?: "",
                thumbnailSize ?: 0,
                coverOptions
            )
        }
        // Maps each download status to one screen state. DOWNLOAD_STARTED shows nothing here; it
        // only starts polling, and the progress view comes from downloadingLiveData.
        requireViewModel().downloadInfoLiveData.observe(viewLifecycleOwner, {
            it?.apply {
                AppUtils.logDebug("SolviraSpecialVideoFragment downloadInfo status = $status ; error = $errorType")
                AppUtils.logDebug("SolviraSpecialVideoFragment" + " resourceFiles resourceGuid = ${it.resourceFiles?.resourceGuid}" + "resourceHash = ${it.resourceFiles?.resourceHash}")
                when (status) {
                    VideoDownloadStatus.DOWNLOAD_DID_NOT -> {
                        showSaveEnabled(this@SolviraSpecialVideoFragment)
                    }
                    VideoDownloadStatus.DOWNLOAD_STARTED -> {
                        getViewModelOf(this@SolviraSpecialVideoFragment).pollDownloadStatus()
                    }
                    VideoDownloadStatus.DOWNLOAD_FAIL -> {
                        when (errorType) {
                            // Over the basic size limit, premium or gift accounts still get an
                            // enabled save button, while every other account sees the paywall.
                            DownloadErrorType.DOWNLOAD_FAIL_OVER_SIZE_BASIC -> {
                                if (getMembershipViewModel(this@SolviraSpecialVideoFragment).isAccountPremium() || getMembershipViewModel(
                                        this@SolviraSpecialVideoFragment
                                    ).isGiftAccount()
                                ) {
                                    showSaveEnabled(this@SolviraSpecialVideoFragment)
                                } else {
                                    showPaywall(this@SolviraSpecialVideoFragment)
                                }
                            }
                            DownloadErrorType.DOWNLOAD_FAIL_OVER_SIZE_PREMIUM -> {
                                showFileTooLarge(this@SolviraSpecialVideoFragment)
                            }
                            DownloadErrorType.DOWNLOAD_URL_ERROR -> {
                                showUrlError(this@SolviraSpecialVideoFragment)
                            }
                            else -> {
                                showUrlError(this@SolviraSpecialVideoFragment)
                            }
                        }
                    }
                    VideoDownloadStatus.DOWNLOAD_SUCCESS -> {
                        // The downloaded resource's hash and size are passed on so showVideo can
                        // find the local file.
                        showVideo(this@SolviraSpecialVideoFragment, it.resourceFiles)
                    }
                }
            }
        })
        // Only emissions whose status is DOWNLOAD_STARTED redraw progress. A downProgress string
        // that does not parse as a number gives null, which showDownloadProgress shows as 0%.
        requireViewModel().downloadingLiveData.observe(viewLifecycleOwner, { info ->
            info?.let {
                if (it.status == VideoDownloadStatus.DOWNLOAD_STARTED) {
                    showDownloadProgress(this@SolviraSpecialVideoFragment, it.downProgress.toFloatOrNull())
                }
            }
        })
        requireViewModel().progressLiveData.observe(viewLifecycleOwner, {
            if (it != null) {
                // 200 means the video file was saved; let the media scanner add it to the gallery
                if (it.first == 200) {
                    MediaScannerConnection.scanFile(
                        requireContext().applicationContext, arrayOf(it.second ?: ""), arrayOf("video/*"),
                        object : MediaScannerConnection.MediaScannerConnectionClient {
                            override fun onMediaScannerConnected() {}

                            override fun onScanCompleted(path: String?, uri: Uri?) {
                                ToastUtils.show(getString(R.string.save_video_to_album_success), 1)
                            }
                        })
                }
                // Cleared for every non-null emission, whatever its code, so a later over-size
                // result can show the paywall again.
                paywallShown = false
            }
        })
        membershipViewModel.getAccountLiveData().observe(viewLifecycleOwner, {
            if (it != null) {
                // Any non-null account value makes the view model refresh the status. The
                // over-size branch above depends on the account's premium or gift state.
                getViewModelOf(this@SolviraSpecialVideoFragment).refreshVideoStatus()
            }
        })
        (findViewCached(R.id.flSave) as ConstraintLayout).setOnClickListener(SpecialVideoSaveClickListener(this))
    }

    @RxBusSubscribe
    @Keep
    fun receiveCheckVideoResult(result: EldarenCheckVideoResult) {
        // Results can arrive after detachment because the subscription outlives the view. Dropping
        // them here avoids calling getString or the view model without an activity.
        if (!isAttachedToActivity) return

        if (result.isSuccess && result.hasVideo()) {
            // A missing redirect URL becomes an empty string and is still passed to saveItemVideo.
            val downloadUrl = result.result?.videoRedirectUrl ?: ""
            AppUtils.logDebug("获取视频下载地址 downloadUrl = $downloadUrl")
            requireViewModel().saveItemVideo(downloadUrl)
        } else {
            AppUtils.logDebug("获取视频下载地址失败")
            // findViewCached would return null without a view, and the casts in showSaveFailed
            // would then throw.
            if (view != null) showSaveFailed()
        }
        downloading.compareAndSet(true, false)
    }

    /**
     * Same layout as showSaveEnabled, except the prompt line shows the failure text instead of the
     * save tip.
     */
    private fun showSaveFailed() {
        hideAllViews()
        val flSave = findViewCached(R.id.flSave) as ConstraintLayout
        flSave.isEnabled = true
        flSave.visibility = View.VISIBLE
        val tvSave = findViewCached(R.id.tvSave) as AppCompatTextView
        tvSave.text = getString(R.string.save_video_str)
        val tvDownloadPrompt = findViewCached(R.id.tvDownloadPrompt) as AppCompatTextView
        tvDownloadPrompt.visibility = View.VISIBLE
        tvDownloadPrompt.text = getString(R.string.video_save_failed)
    }

    /**
     * Despite the name, this resets to a baseline: the scroll page is shown and every
     * state-specific widget is gone. The tvSave alpha is restored to 1, undoing the 0.3 dimming
     * from showDownloadProgress.
     */
    private fun hideAllViews() {
        (findViewCached(R.id.sv_page) as ScrollView).visibility = View.VISIBLE
        (findViewCached(R.id.flSave) as ConstraintLayout).visibility = View.GONE
        (findViewCached(R.id.cl_paywall) as ConstraintLayout).visibility = View.GONE
        (findViewCached(R.id.tvSaveVideoTip) as AppCompatTextView).visibility = View.GONE
        (findViewCached(R.id.tvDownloadPrompt) as AppCompatTextView).visibility = View.GONE
        (findViewCached(R.id.pvProgress) as RingProgressView).visibility = View.GONE
        (findViewCached(R.id.ivErrorTip) as AppCompatImageView).visibility = View.GONE
        (findViewCached(R.id.tvSave) as AppCompatTextView).alpha = 1f
    }

    /**
     * Static-style helpers that take the fragment explicitly so classes outside the instance can
     * read or change its private state and switch view states.
     */
    companion object {
        fun showUrlError(fragment: SolviraSpecialVideoFragment) {
            fragment.showSaveFailed()
        }

        fun getDownloadingFlag(fragment: SolviraSpecialVideoFragment): AtomicBoolean {
            return fragment.downloading
        }

        fun getClipController(fragment: SolviraSpecialVideoFragment): EldarenClipController {
            return fragment.clipController
        }

        fun getMembershipViewModel(fragment: SolviraSpecialVideoFragment): KMembershipDisplayInfoVM {
            return fragment.membershipViewModel
        }

        fun isPaywallShown(fragment: SolviraSpecialVideoFragment): Boolean {
            return fragment.paywallShown
        }

        fun getViewModelOf(fragment: SolviraSpecialVideoFragment): SolviraSpecialVideoViewModel {
            return fragment.requireViewModel()
        }

        fun setPaywallShown(fragment: SolviraSpecialVideoFragment, value: Boolean) {
            fragment.paywallShown = value
        }

        fun showPaywall(fragment: SolviraSpecialVideoFragment) {
            fragment.hideAllViews()
            val clPaywall = fragment.findViewCached(R.id.cl_paywall) as ConstraintLayout
            clPaywall.visibility = View.VISIBLE
            // Every call sets the click listener to the same shared VideoPrivilegeClickListener
            // instance.
            clPaywall.setOnClickListener(VideoPrivilegeClickListener.instance)
            val tvDownloadPrompt = fragment.findViewCached(R.id.tvDownloadPrompt) as AppCompatTextView
            tvDownloadPrompt.visibility = View.VISIBLE
            tvDownloadPrompt.text = fragment.getString(R.string.video_size_paywall_tip)
        }

        /**
         * Called on every DOWNLOAD_SUCCESS emission. The scroll page is hidden and the player
         * shown each time, but only the first call per view builds the player.
         */
        fun showVideo(fragment: SolviraSpecialVideoFragment, file: ResourceFile?) {
            (fragment.findViewCached(R.id.sv_page) as ScrollView).visibility = View.GONE
            val videoView = fragment.findViewCached(R.id.video_view) as SimpleVideoView
            videoView.visibility = View.VISIBLE

            // The player is set up only once per fragment view
            if (!fragment.videoInitialized) {
                // A missing resource gives an empty hash and size 0 for the local path lookup.
                val videoUrl = fragment.requireViewModel().getLocalVideoPath(
                    file?.resourceHash ?: "",
                    (file?.resourceSize ?: 0).toLong()
                )
                AppUtils.logDebug("init videoUrl = $videoUrl")

                val videoViewController = SimpleVideoController(
                    videoView.context,
                    null
                )
                // The complete, error and prepare overlays are added before the control bar, which
                // is added separately and made visible.
                videoViewController.addControlComponent(
                    CompleteView(videoViewController.context, null),
                    PlayErrorView(videoViewController.context, null),
                    CenterPrepareView(videoViewController.context, null)
                )

                val controlBarView = VodControlBarView(
                    videoViewController.context,
                    null
                )
                controlBarView.visibility = View.VISIBLE
                videoViewController.addControlComponent(controlBarView)

                // Player control events go to SaveVideoConfirmCallback, which gets this fragment
                // and the downloaded file.
                videoViewController.setOnPlayerControlEventListener(
                    SaveVideoConfirmCallback(
                        fragment,
                        file
                    )
                )

                videoView.setRenderViewFactory(DefaultRenderViewFactory.instance)
                videoView.setPlayerFactory(VideoPlayerFactory())
                videoView.setVideoViewController(videoViewController)
                videoView.setBackgroundColor(ContextCompat.getColor(videoView.context, R.color.black))
                // The account auth token is sent as an "auth" header with the player URL.
                videoView.setUrl(videoUrl, mapOf(Pair("auth", "${ServiceLocator.accountManager().account.info().authToken}")))
                videoView.start()

                // Added in the same one-time branch as the player, so there is a single observer
                // per fragment view. Playback pauses and resumes with the view, and the player is
                // released when the view is destroyed.
                fragment.viewLifecycleOwner.lifecycle.addObserver(object : LifecycleObserver {
                    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
                    @Keep
                    fun onResume(owner: LifecycleOwner) {
                        (fragment.findViewCached(R.id.video_view) as SimpleVideoView).resume()
                    }

                    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
                    @Keep
                    fun onPause(owner: LifecycleOwner) {
                        (fragment.findViewCached(R.id.video_view) as SimpleVideoView).pause()
                    }

                    // Fires on the view lifecycle's destroy, before onDestroyView clears the
                    // cache. The nullable cast skips release instead of throwing if the lookup
                    // returns null.
                    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
                    @Keep
                    fun onDestroy(owner: LifecycleOwner) {
                        (fragment.findViewCached(R.id.video_view) as SimpleVideoView?)?.release()
                    }
                })
                fragment.videoInitialized = true
            }
        }

        /**
         * Enabled save button plus the save tip. This is the state for a video that has not been
         * downloaded, or an over-size video on a premium or gift account.
         */
        fun showSaveEnabled(fragment: SolviraSpecialVideoFragment) {
            fragment.hideAllViews()
            val flSave = fragment.findViewCached(R.id.flSave) as ConstraintLayout
            flSave.isEnabled = true
            flSave.visibility = View.VISIBLE
            val tvSave = fragment.findViewCached(R.id.tvSave) as AppCompatTextView
            tvSave.text = fragment.getString(R.string.save_video_str)
            val tvSaveVideoTip = fragment.findViewCached(R.id.tvSaveVideoTip) as AppCompatTextView
            tvSaveVideoTip.visibility = View.VISIBLE
        }

        /**
         * The save area stays visible but disabled, so taps do nothing. Its label becomes the
         * too-large message, with the error icon shown.
         */
        fun showFileTooLarge(fragment: SolviraSpecialVideoFragment) {
            fragment.hideAllViews()
            val flSave = fragment.findViewCached(R.id.flSave) as ConstraintLayout
            flSave.visibility = View.VISIBLE
            flSave.isEnabled = false
            val tvSave = fragment.findViewCached(R.id.tvSave) as AppCompatTextView
            tvSave.text = fragment.getString(R.string.video_size_too_large_tip)
            val ivErrorTip = fragment.findViewCached(R.id.ivErrorTip) as AppCompatImageView
            ivErrorTip.visibility = View.VISIBLE
        }

        fun showDownloadProgress(fragment: SolviraSpecialVideoFragment, progress: Float?) {
            fragment.hideAllViews()
            // Rounds to the nearest whole percent, so 42.6 becomes 43 and the label gets "43%". A
            // null progress shows 0.
            val percent = progress?.roundToInt() ?: 0
            val flSave = fragment.findViewCached(R.id.flSave) as ConstraintLayout
            flSave.visibility = View.VISIBLE
            // Disabled while downloading so the save button can't be tapped again, and dimmed to
            // 0.3 alpha. The next hideAllViews resets the alpha to 1.
            flSave.isEnabled = false
            val tvSave = fragment.findViewCached(R.id.tvSave) as AppCompatTextView
            tvSave.alpha = 0.3f
            tvSave.text = fragment.getString(R.string.video_save_progress_format, "$percent%")
            (fragment.findViewCached(R.id.tvDownloadPrompt) as AppCompatTextView).visibility = View.VISIBLE
            val pvProgress = fragment.findViewCached(R.id.pvProgress) as RingProgressView
            pvProgress.visibility = View.VISIBLE
            pvProgress.setCurrentProgress(percent)
        }
    }
}

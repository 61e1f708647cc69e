/*
 * Drives one web-page clip through a WebViewClipper and turns the clipper's result into a stored
 * Solvira item, posting success or failure on the message bus. A caller first runs loadWebVieFirst
 * to load the page and create clipGuid, then startClip (or startCheckVideo to probe for video),
 * which arms a timeout and registers this object as the clipper's delegate. The clipper answers
 * through clipComplete or clipFailed. Completion goes to a video-check result, to the point-site
 * path that builds the item itself with a downloaded cover, or to the generic result handler.
 * Flags such as isCheckVideo, isOutClip and isSpecialWebUrl, plus clipUrl and clipRedirectUrl,
 * carry state between these calls.
 */
package com.obnevio.eldaren.clip

import app.util.AppUtils
import bus.RxBus as MessageBus
import app.config.ConfigManager
import android.annotation.SuppressLint
import android.content.Context
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import com.evernote.Evernote
import com.evernote.android.room.entity.ChannelType
import com.evernote.android.room.entity.Solvira
import com.evernote.android.room.entity.SourcePlatform
import com.evernote.android.room.entity.WebType
import com.evernote.android.room.types.KollectionType
import com.obnevio.clipper.ClipDelegate
import com.obnevio.clipper.WebViewClipper
import com.obnevio.clipper.WebViewClipper.ClipErrorType
import com.obnevio.clipper.WebViewClipper.WebViewClipperType
import com.obnevio.eldaren.bean.SolviraImgInfo
import com.obnevio.eldaren.dialog.ClipShareCache
import com.obnevio.eldaren.repository.db.SolviraRepository
import com.obnevio.eldaren.repository.file.SolviraFileRepository
import com.obnevio.eldaren.util.EldarenTracker
import com.obnevio.eldaren.util.applyImgInfo
import com.obnevio.eldaren.util.deleteSolvira
import com.obnevio.eldaren.util.hasFindCover
import com.obnevio.eldaren.util.RxUtils.runIo
import com.obnevio.eldaren.util.RxUtils.runMain
import logging.Logger2
import java.net.URL

class EldarenClipController(
    private val context: Context
) : ClipDelegate {

    companion object {
        private const val TAG = "EldarenClipController"

        /**
         * Builds a fresh controller on every call rather than caching one, so each instance keeps
         * its own flags, timer and clipper.
         */
        fun get(ctx: Context): EldarenClipController {
            return EldarenClipController(ctx)
        }

    }

    /**
     * True while a startCheckVideo probe runs; clipComplete and clipFailed then post an
     * EldarenCheckVideoResult instead of saving an item, and both reset it to false.
     */
    private var isCheckVideo = false
    /**
     * Chooses ChannelType.ANDROID_OUT or ANDROID_IN for saved items and is copied into every
     * posted result.
     */
    private var isOutClip = false
    /**
     * Set by clipFailed and never cleared here; onDestroy uses it to decide whether the clipper
     * still needs tearing down.
     */
    private var isFailedReClip = false
    /**
     * Selects clipPointSite over clipOtherSite in clipComplete; startClip only overwrites it when
     * given a non-null value.
     */
    private var isSpecialWebUrl = false
    private val mWebViewClipper: WebViewClipper by lazy { WebViewClipper(context) }
    /**
     * Assigned only in loadWebVieFirst; startClip and clipComplete read it, so calling them first
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var clipGuid: String
    /**
     * Main-looper handler passed to the clipper and used by doneClipping so teardown runs on the
     * main thread.
     */
    private val mHandler: Handler by lazy { Handler(Looper.getMainLooper()) }
    /**
     * Page URL from loadWebVieFirst; used as the result's baseURL, for the share-cache lookup and
     * blacklist check, and in failure results.
     */
    private var clipUrl = ""
    /**
     * URL given to the latest startClip or startCheckVideo; drives platform and blacklist
     * detection for the saved item.
     */
    private var clipRedirectUrl = ""
    /**
     * Built once and restarted by each start call; clipFailed nulls it so the next start builds a
     * new one.
     */
    private var clipTimeOutTimer: CountDownTimer? = null
    // configured in seconds, used in milliseconds
    private val CLIP_TIME_OUT: Long by lazy {
        (ConfigManager.getInstance().getConfig(
            "clip_time_out",
            300
        ) as Number).toLong() * 1000
    }

    /**
     * Cancels the timeout first so it cannot fire clipFailed after the clipper has already
     * succeeded.
     */
    override fun clipComplete(eldarenClipResultBean: EldarenClipResultBean) {
        clipTimeOutTimer?.cancel()
        // Overwrites whatever base URL the clipper reported with the page URL from
        // loadWebVieFirst.
        eldarenClipResultBean.baseURL = clipUrl
        if (eldarenClipResultBean.title.isEmpty()) {
            eldarenClipResultBean.title = "网页"
        }
        if (isCheckVideo) {
            val realDownloadUrl = eldarenClipResultBean.getRealDownloadUrl(clipRedirectUrl)
            val eldarenCheckVideoResult =
                EldarenCheckVideoResult(clipRedirectUrl, isOutClip, false, eldarenClipResultBean)
            if (EldarenClipSourceUtil.isTiktokWebUrl(clipRedirectUrl)) {
                // For TikTok pages the download link is resolved once more, and the check result
                // is posted from inside the callback, so subscribers see videoRedirectUrl already
                // filled.
                EldarenClipSourceUtil.getRedirectUrl(realDownloadUrl) {
                    eldarenClipResultBean.videoRedirectUrl = it
                    MessageBus.getDefault()
                        .post(eldarenCheckVideoResult)
                }
            } else {
                eldarenClipResultBean.videoRedirectUrl = realDownloadUrl
                MessageBus.getDefault()
                    .post(eldarenCheckVideoResult)
            }
            // Check-video mode only resets the clipper and keeps it for reuse; disposal is left to
            // onDestroy.
            isCheckVideo = false
            mWebViewClipper.resetState()
        } else {
            if (isSpecialWebUrl) {
                clipPointSite(eldarenClipResultBean)
            } else {
                clipOtherSite(eldarenClipResultBean)
            }
            // Runs right after handing the bean to a saving path, without waiting for
            // clipPointSite's background work to finish.
            EldarenTracker.trackCloseClip(clipGuid)
            doneClipping()
        }
    }

    @SuppressLint("CheckResult")
    private fun clipOtherSite(bean: EldarenClipResultBean) {
        EldarenClipResultHandler.processClipResult(bean) { done, newNote ->
            if (Logger2.isLoggable(4, null)) {
                Logger2.log(4, null, null, "EldarenClipController clipComplete write res local finish")
            }
            if (done && newNote != null) {
                newNote.attributes.channel = if (isOutClip) ChannelType.ANDROID_OUT else ChannelType.ANDROID_IN
                // The page's cover size is copied only when hasFindCover reports that the note
                // found no cover of its own.
                if (!newNote.hasFindCover()) {
                    if (Logger2.isLoggable(4, null)) {
                        Logger2.log(4, null, null, "EldarenClipController clipComplete coverWidth is ${bean.coverWidth}")
                    }
                    if (Logger2.isLoggable(4, null)) {
                        Logger2.log(4, null, null, "EldarenClipController clipComplete coverHeight is ${bean.coverHeight}")
                    }
                    newNote.thumbnailWidth = bean.coverWidth
                    newNote.thumbnailHeight = bean.coverHeight
                }
                SolviraRepository.getInstance().insert(newNote)
                sendClipSuccess(newNote)
                deleteSolvira(newNote)
            } else {
                clipFailed(ClipErrorType.JAVASCRIPT_ERROR, "bean")
            }
        }
    }

    @SuppressLint("CheckResult")
    private fun clipPointSite(bean: EldarenClipResultBean) {
        val solviraGuid = Evernote.generateUuid()
        // Written inside the IO block and read by the error path; the video branch sets it before
        // any download, so a failed video cover still builds with isVideo true.
        var isVideo = false
        val coverSrc = bean.coverSrc
        runIo {
            val videoSources = bean.videoSources
            // Without video sources the cover is coverSrc, downloaded only when non-blank; a null
            // or blank coverSrc passes null bytes on.
            if (videoSources == null || videoSources.isEmpty()) {
                isVideo = false
                //纯图文
                //获取到图片的byte[]数据
                val sources = coverSrc?.takeIf { it.isNotBlank() }
                    ?.let { URL(it).readBytes() }
                // !! turns a null image info into an exception, which lands in doOnError and
                // builds the item without a cover.
                SolviraFileRepository.createImageInfo(solviraGuid, sources)!!
            } else {
                isVideo = true
                // Only the first video source is probed for its first frame; coverSrc is the
                // fallback when that frame can't be read.
                val videoByte = EldarenParseVideoFirstFrameImg.getVideoImg(videoSources[0])
                val webImgByte = if (videoByte == null) {
                    //当视频的第一帧无法获取的时候
                    coverSrc?.takeIf { it.isNotBlank() }?.let { URL(bean.coverSrc).readBytes() }
                } else videoByte
                SolviraFileRepository.createImageInfo(solviraGuid, webImgByte)!!
            }
        }.doOnError {
            buildPointSiteSolvira(null, bean, isVideo, solviraGuid)
        }.subscribe({
            buildPointSiteSolvira(it, bean, isVideo, solviraGuid)
        }, {})
    }

    @SuppressLint("CheckResult")
    private fun buildPointSiteSolvira(
        coverImgInfo: SolviraImgInfo?,
        bean: EldarenClipResultBean,
        isVideo: Boolean,
        solviraGuid: String
    ) {
        // A video is saved as VIDEO only when the original page URL is blacklisted; a video on any
        // other page is saved as WEB_PAGE.
        val isBlackListUrl = EldarenClipSourceUtil.isBlackListUrl(clipUrl)
        runCatching {
            val cachedInfo = ClipShareCache.loadByUrl(clipUrl)
            val builder = Solvira.SolviraBuilder().apply {
                setGuid(solviraGuid)
                // A title edited in the share cache wins over the scraped one; newlines are
                // removed either way, so "A\nB" becomes "AB".
                setTitle((cachedInfo?.modifyTitle ?: bean.title).replace("\n", ""))
                setType(
                    when {
                        isVideo && isBlackListUrl -> KollectionType.VIDEO
                        else -> KollectionType.WEB_PAGE
                    }
                )
                setTags(cachedInfo?.tags)
                setIpProvinces(clipRedirectUrl)
                setOrigin(if (isOutClip) ChannelType.ANDROID_OUT else ChannelType.ANDROID_IN)
            }

            val solvira = builder.build()

            coverImgInfo?.let { solvira.applyImgInfo(it) }

            // A whitelist entry for the redirect URL cancels its blacklist mark here, but the
            // OTHER branch below still sets BLACKLIST_WEB.
            if (EldarenClipSourceUtil.isBlackListUrl(clipRedirectUrl) &&
                !EldarenClipSourceUtil.isWhiteListUrl(clipRedirectUrl)
            ) {
                solvira.attributes.websiteType = WebType.BLACKLIST_WEB
            }

            // Only VIDEO items get a download URL: the first video source, or null when there is
            // none.
            if (solvira.type == KollectionType.VIDEO) {
                solvira.attributes.downloadVideoUrl = bean.videoSources?.firstOrNull()
            }

            when {
                // First match wins, testing the redirect URL and the page URL for TikTok, then
                // XHS, then BiliBili; unknown platforms become OTHER and are always marked
                // BLACKLIST_WEB.
                EldarenClipSourceUtil.isTiktokWebUrl(clipRedirectUrl) ||
                        EldarenClipSourceUtil.isTiktokWebUrl(clipUrl) -> {
                    solvira.attributes.sourceType = SourcePlatform.TIKTOK
                }

                EldarenClipSourceUtil.isXhsWebUrl(clipRedirectUrl) ||
                        EldarenClipSourceUtil.isXhsWebUrl(clipUrl) -> {
                    solvira.attributes.sourceType = SourcePlatform.XHS
                }

                EldarenClipSourceUtil.isBiliBiliWebUrl(clipRedirectUrl) ||
                        EldarenClipSourceUtil.isBiliBiliWebUrl(clipUrl) -> {
                    solvira.attributes.sourceType = SourcePlatform.BILIBILI
                }

                else -> {
                    solvira.attributes.sourceType = SourcePlatform.OTHER
                    solvira.attributes.websiteType = WebType.BLACKLIST_WEB
                }
            }
            // The insert happens before the success message is posted, then deleteSolvira runs
            // on the same item.
            runMain {
                SolviraRepository.getInstance().insert(solvira)
                solvira
            }.subscribe {
                sendClipSuccess(it)
                deleteSolvira(it)
            }
        }.onFailure {
            clipFailed(ClipErrorType.JAVASCRIPT_ERROR, it.message)
        }
    }

    /**
     * Queues teardown on the main looper; reset, clear and dispose run in that order, and an
     * exception from any one is logged and skips the remaining steps.
     */
    private fun doneClipping() {
        mHandler.post {
            try {
                mWebViewClipper.resetState()
                mWebViewClipper.clearState()
                mWebViewClipper.dispose()
            } catch (e: Exception) {
                AppUtils.logError("doneClipping", e)
            }
        }
    }

    /**
     * Failure results carry clipUrl, no item, and the error type's name as the reason.
     */
    private fun sendClipError(reason: String) {
        val eldarenClipResult =
            EldarenClipResult(clipUrl, false, null, reason, isOutClip)
        MessageBus.getDefault().post(eldarenClipResult)
        AppUtils.logDebug("发送通知剪藏失败：$clipUrl")
    }

    /**
     * Success results use the item's source URL, or "" when it has none, rather than clipUrl.
     */
    private fun sendClipSuccess(solvira: Solvira) {
        val eldarenClipResult =
            EldarenClipResult(solvira.attributes.sourceUrl ?: "", true, solvira, isOutClip = isOutClip)
        MessageBus.getDefault().post(eldarenClipResult)
        AppUtils.logDebug("发送通知剪藏成功：$solvira")
    }

    /**
     * Reached from the clipper, from either timeout timer and from both build paths; nulling the
     * timer makes the next start call create a fresh one.
     */
    override fun clipFailed(reason: ClipErrorType, message: String?) {
        isFailedReClip = true
        if (Logger2.isLoggable(4, null)) {
            Logger2.log(4, null, null, "EldarenClipController  EldarenClipController error message is $message")
        }
        clipTimeOutTimer?.cancel()
        clipTimeOutTimer = null
        // In check-video mode the failure is posted as a negative check result without a bean and
        // the mode ends; otherwise subscribers get an ordinary failed clip result.
        if (isCheckVideo) {
            MessageBus.getDefault()
                .post(EldarenCheckVideoResult(clipRedirectUrl, isOutClip, false))
            isCheckVideo = false
        } else {
            sendClipError(reason.name)
        }
    }

    @SuppressLint("CheckResult")
    fun clipXTBVideoSolvira(
        bean: EldarenClipResultBean,
        copyUrl: String,
        isAutoSaveVideo: Boolean = false
    ) {
        val solviraGuid = Evernote.generateUuid()
        val coverSrc = bean.coverSrc
        runIo {
            // With no video sources an empty string goes to the frame grabber, leaving the cover
            // to the coverSrc fallback.
            val videoSrc = bean.videoSources?.firstOrNull() ?: ""
            val videoByte = EldarenParseVideoFirstFrameImg.getVideoImg(videoSrc)
            val webImgByte = if (videoByte == null) {
                //当视频的第一帧无法获取的时候
                coverSrc?.takeIf { it.isNotBlank() }?.let { URL(bean.coverSrc).readBytes() }
            } else videoByte
            SolviraFileRepository.createImageInfo(solviraGuid, webImgByte)!!
        }.doOnError {
            buildXTBVideoSolvira(null, bean, solviraGuid, copyUrl, isAutoSaveVideo)
        }.subscribe({
            buildXTBVideoSolvira(it, bean, solviraGuid, copyUrl, isAutoSaveVideo)
        }, {})
    }

    @SuppressLint("CheckResult")
    private fun buildXTBVideoSolvira(
        coverImgInfo: SolviraImgInfo?,
        bean: EldarenClipResultBean,
        solviraGuid: String,
        copyUrl: String,
        isAutoSaveVideo: Boolean
    ) {
        runCatching {
            val cachedInfo = ClipShareCache.loadByUrl(copyUrl)
            val builder = Solvira.SolviraBuilder().apply {
                setGuid(solviraGuid)
                setTitle((cachedInfo?.modifyTitle ?: bean.title).replace("\n", ""))
                setType(KollectionType.VIDEO)
                setTags(cachedInfo?.tags)
                setIpProvinces(copyUrl)
                setOrigin(if (isOutClip) ChannelType.ANDROID_OUT else ChannelType.ANDROID_IN)
            }
            val solvira = builder.build()
            coverImgInfo?.let { solvira.applyImgInfo(it) }
            val realVideoUrl = bean.videoRedirectUrl
            solvira.attributes.downloadVideoUrl = realVideoUrl
            solvira.attributes.autoSaveVideo = isAutoSaveVideo
            // Only copyUrl is classified here, in the same TikTok, XHS, BiliBili order; unknown
            // platforms become OTHER with BLACKLIST_WEB.
            when {
                EldarenClipSourceUtil.isTiktokWebUrl(copyUrl) -> {
                    solvira.attributes.sourceType = SourcePlatform.TIKTOK
                }

                EldarenClipSourceUtil.isXhsWebUrl(copyUrl) -> {
                    solvira.attributes.sourceType = SourcePlatform.XHS
                }

                EldarenClipSourceUtil.isBiliBiliWebUrl(copyUrl) -> {
                    solvira.attributes.sourceType = SourcePlatform.BILIBILI
                }

                else -> {
                    solvira.attributes.sourceType = SourcePlatform.OTHER
                    solvira.attributes.websiteType = WebType.BLACKLIST_WEB
                }
            }
            // Insert on the main thread, then the success post and deleteSolvira on the same item,
            // as in the point-site path.
            runMain {
                SolviraRepository.getInstance().insert(solvira)
                solvira
            }.subscribe {
                sendClipSuccess(it)
                deleteSolvira(it)
            }
        }.onFailure {
            clipFailed(ClipErrorType.JAVASCRIPT_ERROR, it.message)
        }
    }

    /**
     * Loads the page ahead of clipping and reports its title, mapping null to ""; special pages
     * load in VIDEO_PAGE mode. It also creates clipGuid for later tracking, but neither sets the
     * clipper's delegate nor starts the timeout.
     */
    fun loadWebVieFirst(clipUrl: String, isSpecialWebUrl: Boolean, onLoadFinishTitleCallBack: (String) -> Unit) {
        this.clipUrl = clipUrl
        this.isSpecialWebUrl = isSpecialWebUrl
        if (isSpecialWebUrl) {
            mWebViewClipper.startClip(
                clipUrl,
                mHandler,
                WebViewClipperType.VIDEO_PAGE,
                titleCallback = { onLoadFinishTitleCallBack(it ?: "") }
            )
        } else {
            mWebViewClipper.startClip(clipUrl, mHandler, titleCallback = { onLoadFinishTitleCallBack(it ?: "") })
        }
        clipGuid = Evernote.generateUuid()
        if (Logger2.isLoggable(4, null)) {
            Logger2.log(4, null, null, "EldarenClipController clipGuid is $clipGuid")
        }
    }

    /**
     * A successful normal clip already ran doneClipping in clipComplete; only a failed clip or an
     * unfinished video check still needs teardown here.
     */
    fun onDestroy() {
        if (isFailedReClip || isCheckVideo) {
            doneClipping()
        }
    }

    /**
     * Forces special-page handling, records the URL as the redirect URL and starts a VIDEO_PAGE
     * clip; the outcome arrives as an EldarenCheckVideoResult rather than a saved item, and no
     * start is tracked.
     */
    fun startCheckVideo(clipUrl: String, isOutClip: Boolean) {
        isCheckVideo = true
        this.isOutClip = isOutClip
        isSpecialWebUrl = true
        clipRedirectUrl = clipUrl
        if (clipTimeOutTimer == null) {
            // With the default of 300 the timer runs 300 * 1000 = 300,000 ms; onTick is empty, so
            // the 500 ms interval has no effect here.
            clipTimeOutTimer = object : CountDownTimer(CLIP_TIME_OUT, 500) {
                override fun onTick(millisUntilFinished: Long) {}

                override fun onFinish() {
                    // In this mode a timeout also resets the clipper before reporting OUT_TIME.
                    mWebViewClipper.resetState()
                    clipFailed(ClipErrorType.OUT_TIME, "clip time out")
                }
            }
        }
        clipTimeOutTimer?.start()
        mWebViewClipper.delegate = this
        mWebViewClipper.startClip(
            clipUrl,
            mHandler,
            WebViewClipperType.VIDEO_PAGE,
            isReplayClip = true,
            isOutTimeReClip = true
        )
    }

    /**
     * Starts the real clip after loadWebVieFirst; clipComplete or clipFailed cancels the timer,
     * and if neither arrives in time, onFinish reports OUT_TIME.
     */
    fun startClip(
        clipUrl: String,
        outClip: Boolean,
        clipMode: WebViewClipperType,
        specialWebUrl: Boolean? = null
    ) {
        isOutClip = outClip
        clipRedirectUrl = clipUrl
        // A null specialWebUrl keeps whatever loadWebVieFirst or startCheckVideo set.
        if (specialWebUrl != null) {
            isSpecialWebUrl = specialWebUrl
        }
        if (clipTimeOutTimer == null) {
            clipTimeOutTimer = object : CountDownTimer(CLIP_TIME_OUT, 500) {
                override fun onTick(millisUntilFinished: Long) {}

                override fun onFinish() {
                    clipFailed(ClipErrorType.OUT_TIME, "clip time out")
                }
            }
        }
        clipTimeOutTimer?.start()
        // Registering the delegate before startClip makes the clipper's callbacks reach this
        // object.
        mWebViewClipper.delegate = this
        mWebViewClipper.startClip(
            clipUrl,
            mHandler,
            clipMode,
            isReplayClip = true,
            isOutTimeReClip = true
        )
        EldarenTracker.trackStartClip(clipGuid)
    }

}

/*
 * Configures a WebView for note detail pages, stitches a long screenshot of the note excerpt,
 * forwards scroll changes to one listener, and reduces the text-selection menu to share and copy.
 * captureNoteBitmap saves scrollY, posts a scroll to the top and asks the page's script for the
 * excerpt bounds. captureContent then scrolls one screen at a time and draws each viewport capture
 * into a single bitmap of contentHeight rows. It crops the excerpt from that bitmap, hands the
 * result to the caller and restores the saved scroll. pendingShareLog makes the selection-panel
 * event fire once per construction or per setNoteInfo call.
 */
package com.obnevio.discoveryinxiang.ui

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Build
import android.util.AttributeSet
import android.view.ActionMode
import android.view.MenuItem
import android.webkit.ValueCallback
import android.webkit.WebSettings
import android.webkit.WebView
import app.worker.BuildInfo
import com.evernote.Evernote
import com.obnevio.discoveryinxiang.model.NoteFeedsItem
import com.obnevio.discoveryinxiang.util.ImageUtils
import com.obnevio.discoveryinxiang.util.ShareTracker
import com.obnevio.eldaren.R
import com.obnevio.utils.isDarkTheme
import logging.Logger2
import org.json.JSONObject

class EverHubDetailWebView : WebView {
    /**
     * captureNoteBitmap saves this value and restoreScrollPosition reads it. It stays 0 until a
     * capture starts.
     */
    private var scrollPosition = 0

    private var noteInfo: NoteFeedsItem? = null
    private var scrollListener: ScrollListener? = null

    /**
     * While this is true, the next selection menu logs one tracking event. The constructor and
     * setNoteInfo set it, and adjustShareMenu clears it.
     */
    private var pendingShareLog = false

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attr: AttributeSet?) : this(context, attr, 0)
    constructor(context: Context, attr: AttributeSet?, defStyle: Int) : super(context, attr, defStyle) {
        pendingShareLog = true
        settings?.let {
            // 适配wap手机屏幕（自适应屏幕展示）
            it.useWideViewPort = true
            it.loadWithOverviewMode = true
            it.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN

            // 去除webview设置属性textZoom影响
            it.textZoom = 100
            // 是否启动javascript
            it.javaScriptEnabled = true
            // 启用DomStorage
            it.domStorageEnabled = true

            // 确保下图片正常加载
            it.blockNetworkImage = false

            // 如果当前是暗黑模式，webview要做特殊处理
            if (Build.VERSION.SDK_INT >= 29) {
                isForceDarkAllowed = true
                // In dark theme, dark rendering is forced on. Otherwise the setting follows the
                // FORCE_DARK_AUTO rules.
                it.forceDark = if (isDarkTheme) WebSettings.FORCE_DARK_ON else WebSettings.FORCE_DARK_AUTO
            }

            // 支持混合内容展示
            it.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE

            if (this.context != null) {
                // A fixed marker plus the build revision is appended to the default user agent.
                it.userAgentString = WebSettings.getDefaultUserAgent(this.context) + " YXBJ Android New/${BuildInfo.getInstance(this.context).get(BuildInfo.BuildInfoKey.REVISION)}"
            }
        }
    }



    /**
     * top plus boundsHeight must fit within contentHeight, because the final crop of the stitched
     * bitmap throws otherwise. The method reads the view's width, height and contentHeight on
     * every step, so these must stay the same until block runs.
     */
    private fun captureContent(top: Double, boundsHeight: Double, block: (Bitmap?) -> Unit) {
        val bitmap = Bitmap.createBitmap(width, contentHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        var offset = 0
        // page counts the screens already scrolled to. offset is the row in the stitched bitmap
        // where the next slice goes.
        var page = 0
        // 每一个循环点，都重新post消息
        // 不要试图在一个循环内完成
        post(object : Runnable {
            override fun run() {
                // 刚开始或者未占满前，执行的循环逻辑
                if (offset < contentHeight - height) {
                    scrollTo(0, page++ * height)
                    val partBitmap = captureVisibleBitmap()!!
                    canvas.drawBitmap(partBitmap, 0F, offset.toFloat(), null)
                    offset += height
                    // 内容在一屏之内的逻辑
                } else if (page == 0) {
                    val partBitmap = captureVisibleBitmap()!!
                    val realBitmap = Bitmap.createBitmap(partBitmap, 0, 0, partBitmap.width, contentHeight)!!
                    canvas.drawBitmap(realBitmap, 0F, 0F, null)
                    offset += contentHeight
                    // 内容超过一屏，最后一屏只需要截取一部分
                } else {
                    // In the example this scrolls 500 px. The viewport's bottom 500 rows, starting
                    // at row 1000 - 500 = 500, are the missing part, and they are drawn at row
                    // 2000.
                    scrollBy(0, contentHeight - offset)
                    val partBitmap = captureVisibleBitmap()!!
                    val realBitmap = Bitmap.createBitmap(
                            partBitmap, 0, height - (contentHeight - offset),
                            partBitmap.width, contentHeight - offset
                    )!!
                    canvas.drawBitmap(realBitmap, 0F, offset.toFloat(), null)
                    // The result equals contentHeight, which ends the loop below.
                    offset = contentHeight - offset + offset
                }
                // The loop ends only when offset lands exactly on contentHeight. Every branch
                // keeps offset at or below that value.
                if (offset == contentHeight) {
                    // 只取摘要部分
                    val finalBitmap: Bitmap? = Bitmap.createBitmap(bitmap!!, 0, top.toInt(),
                            bitmap.width, boundsHeight.toInt())
                    // ImageUtils.transformBitmap receives the crop and boundsHeight, and its
                    // result, which may be null, is what block receives.
                    val transformImage = finalBitmap?.let {
                        ImageUtils.transformBitmap(it, context, boundsHeight.toInt())
                    }

                    // The caller receives the image before the scroll position is restored.
                    block(transformImage)

                    // 截取结束，恢复滚动位置
                    restoreScrollPosition()
                } else {
                    // 一次循环结束，发送下一轮
                    post(this)
                }
            }
        })
    }

    /**
     * This runs on every selection menu created through either startActionMode override.
     */
    private fun adjustShareMenu(mode: ActionMode?) {
        if (mode == null) {
            return
        }
        if (pendingShareLog) {
            // The event is logged at most once until pendingShareLog is set again.
            ShareTracker.trackShare("share_article_select_panelshow")
            pendingShareLog = false
        }
        mode.menu?.let {
            for (i in 0 until it.size()) {
                val item = it.getItem(i) ?: continue
                val isShare = item.isMenuItemNamed("share")
                val isCopy = item.isMenuItemNamed("copy")
                // Every item other than share and copy is hidden, including items the page or the
                // system adds.
                item.isVisible = isShare || isCopy

                if (isShare) {
                    // Each click listener is built with this view and the current mode.
                    item.setOnMenuItemClickListener(ShareMenuItemListener(this, mode))
                } else if (isCopy) {
                    item.setOnMenuItemClickListener(CopyMenuItemListener(this, mode))
                }
            }
        }
    }

    /**
     * Checks whether the item's title is the system string [name], falling back to the app's own copy/share string
     */
    private fun MenuItem.isMenuItemNamed(name: String): Boolean {
        val currentTitle = this.title.toString()
        // getIdentifier returns 0 when the platform has no string of that name, and getString(0)
        // then throws, so the app's own string is compared instead. Any name other than copy falls
        // back to the share string.
        val targetTitle = try {
            resources.getString(
                Resources.getSystem().getIdentifier(name, "string", "android")
            )
        } catch (e: Exception) {
            resources.getString(if (name == "copy") R.string.ever_hub_copy else R.string.ever_hub_share)
        }
        return currentTitle == targetTitle
    }

    /**
     * 截取页面内容
     */
    fun captureNoteBitmap(block: (Bitmap?) -> Unit) {
        // The current scroll is saved before the scroll to top, so restoreScrollPosition can
        // return to it after the capture.
        scrollPosition = scrollY
        // 回到顶部
        post(object : Runnable {
            override fun run() {
                scrollTo(scrollX, 0)
            }
        })
        // 在点击截屏的时候获取到摘要大小
        evaluateJavascript("javascript:getNoteContentBounding()", NoteBoundsCallback(this) { top, boundsHeight ->
            captureContent(top, boundsHeight, block)
        })
    }

    /**
     * 询问原摘要高度（webview尺寸下）
     */
    fun queryOriginalBounds(callback: (top: Double, boundsHeight: Double) -> Unit) {
        this.evaluateJavascript("javascript:getNoteOriginalBounding()", object : ValueCallback<String?> {
            override fun onReceiveValue(value: String?) {
                // Null, empty and unparsable answers all yield 0.0 and 0.0, so a zero height
                // stands for no bounds.
                if (value.isNullOrEmpty()) {
                    callback(0.0, 0.0)
                    return
                }
                runCatching {
                    JSONObject(value).let { json ->
                        val message = "getNoteContentBounding top: ${json.getDouble("top")} ; height:${json.getDouble("height")} ; scale:${this@EverHubDetailWebView.scale}"
                        if (!Evernote.isReleaseBuild()) {
                            if (Logger2.isLoggable(4, null)) {
                                Logger2.log(4, null, null, "everhub share $message")
                            }
                        }
                        // Both top and height are multiplied by scale.
                        callback(json.getDouble("top") * this@EverHubDetailWebView.scale, json.getDouble("height") * this@EverHubDetailWebView.scale)
                    }
                }.onFailure {
                    callback(0.0, 0.0)
                }
            }
        })
    }

    /**
     * 截取当前状态的页面内容
     */
    fun captureVisibleBitmap(): Bitmap? {
        // The drawing cache holds what is on screen now, so the result reflects the current scroll
        // position. It is cropped to the measured size before the cache is destroyed, and callers
        // unwrap it with !!.
        this.isDrawingCacheEnabled = true
        buildDrawingCache()
        val bitmap = Bitmap.createBitmap(drawingCache, 0, 0, measuredWidth, measuredHeight)
        this.isDrawingCacheEnabled = false
        destroyDrawingCache()
        return bitmap
    }

    fun restoreScrollPosition() {
        // The current horizontal scroll is kept, and only the vertical position returns to the
        // value captureNoteBitmap saved.
        scrollTo(scrollX, scrollPosition)
    }

    fun getNoteInfo(): NoteFeedsItem? = noteInfo

    fun setNoteInfo(info: NoteFeedsItem?) {
        noteInfo = info
        // A new note turns the one-time selection-panel tracking event back on.
        pendingShareLog = true
    }

    fun setScrollListener(listener: ScrollListener) {
        // Only one listener is kept, and a later call replaces it.
        scrollListener = listener
    }

    interface ScrollListener {
        fun onScrolled(l: Int, t: Int, oldl: Int, oldt: Int)
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        scrollListener?.onScrolled(l, t, oldl, oldt)
    }

    override fun startActionMode(callback: ActionMode.Callback?, type: Int): ActionMode? {
        // Both overloads pass the menu from super through adjustShareMenu before returning it. The
        // share and copy filtering therefore applies whichever overload the system calls.
        return super.startActionMode(callback, type).also {
            adjustShareMenu(it)
        }
    }

    override fun startActionMode(callback: ActionMode.Callback?): ActionMode? {
        return super.startActionMode(callback).also {
            adjustShareMenu(it)
        }
    }
}

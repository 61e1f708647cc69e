/*
 * Reads the system clipboard and, when its text holds a web URL, fetches that page's title and
 * icon in the background, keeping the results in shared companion fields. readClipboard sorts the
 * primary clip into a screenshot, an outside share or plain text. handleClipText picks a URL on an
 * io thread through ClipUrlSubscriber and passes it to fetchPageInfo, which runs PageMetaFetcher
 * with a 3-second timeout and reports on the main thread. Callers learn of completion through
 * ClipCallback.onFinish. hasUrlChanged compares webUrl with currentShowUrl, and clearClipboard
 * wipes the clipboard and all four fields.
 */
package com.evernote.clipper

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.net.Uri
import android.util.Patterns
import com.evernote.Evernote
import com.evernote.note.composer.DriveLinker
import com.evernote.util.ServiceLocator
import com.evernote.util.SystemServices
import com.obnevio.utils.PrefUtil
import logging.Logger2
import java.util.concurrent.TimeUnit

class ClipboardHelper {

    /**
     * Shared by every instance; ClipUrlSubscriber and PageMetaFetcher write these on io threads,
     * and ClipSuccessConsumer reads them on the main thread.
     */
    companion object {
        /**
         * URL being fetched; ClipUrlSubscriber clears it, fetchPageInfo sets it, and
         * PageMetaFetcher parses this field rather than its own url.
         */
        @JvmStatic
        var webUrl = ""

        @JvmStatic
        var webTitle = ""

        @JvmStatic
        var webIconUrl = ""

        /**
         * Last URL reported by hasUrlChanged; a later webUrl that is a case-insensitive prefix of
         * it counts as unchanged.
         */
        @JvmStatic
        var currentShowUrl = ""

        @JvmStatic
        fun fetchPageInfo(helper: ClipboardHelper, url: String, callback: ClipCallback) {
            // An empty url comes from ClipErrorMapper after a failed extraction, so there is
            // nothing to fetch.
            if (url.isEmpty()) {
                callback.onFinish()
            } else {

                // Must be set before subscribing, because PageMetaFetcher reads webUrl as the page
                // address.
                webUrl = url
                // Fetching runs on an io thread; if nothing is emitted within 3 seconds the
                // timeout raises an error handled by ClipErrorConsumer, and results are delivered
                // on the main thread.
                io.reactivex.plugins.RxJavaPlugins.onAssembly(io.reactivex.internal.operators.observable.ObservableCreate(PageMetaFetcher(helper, callback, url)))
                        .timeout(3, TimeUnit.SECONDS)
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(ClipSuccessConsumer(callback),
                                ClipErrorConsumer(callback), io.reactivex.internal.functions.Functions.EMPTY_ACTION, io.reactivex.internal.functions.Functions.emptyConsumer())
            }
        }

        @JvmStatic
        fun clearClipboard() {
            try {
                val clipboard = SystemServices.getClipboardManager(Evernote.getAppContext())
                // The primary clip is replaced with empty plain text; the four fields below are
                // reset even if this throws.
                clipboard?.setPrimaryClip(ClipData.newPlainText(null, ""))
            } catch (e: Exception) {
                e.printStackTrace()
            }
            webUrl = ""
            webTitle = ""
            webIconUrl = ""
            currentShowUrl = ""
        }
    }


    /**
     * Clips labelled "Screen_Shot" or "Outside_Share" skip the read-clipboard setting check in
     * readClipboard.
     */
    private fun isShotOrShareClip(clipboard: ClipboardManager): Boolean {
        val primaryClipDescription = clipboard.primaryClipDescription
        app.util.AppUtils.logDebug("【剪贴板】primaryClipDescription ::: " + primaryClipDescription?.label)
        return primaryClipDescription?.label == "Screen_Shot" || primaryClipDescription?.label == "Outside_Share"
    }

    /**
     * isPic marks a screenshot clip whose uri points at the image, isOutClip marks an
     * outside-share intent, and text holds the accompanying or plain text.
     */
    data class ClipInfo(val isPic: Boolean, val isOutClip: Boolean, val text: String, val uri: Uri?)

    /**
     * Returns null when the setting is off for an unlabelled clip, when the clipboard is empty,
     * when an intent item is not an outside share, when an item has neither intent nor text, or on
     * any exception. Screenshot and outside-share clips are removed via clearClipboard; plain text
     * is left in place.
     */
    fun readClipboard(): ClipInfo? {
        try {
            val clipboard = SystemServices.getClipboardManager(Evernote.getAppContext())
            var isShotOrShareClip = isShotOrShareClip(clipboard)
            // The setting key is "setting_read_clipboard_" followed by the logged-in user id, or
            // nothing after the underscore when logged out, and defaults to true; for example user
            // 42 reads "setting_read_clipboard_42".
            if (!isShotOrShareClip
                    && !PrefUtil.getBoolean(Evernote.getAppContext(), "setting_read_clipboard" + '_' + if (ServiceLocator.accountManager().isLoggedIn()) ServiceLocator.accountManager().getAccount().userId.toString() else "", true)
            ) {
                app.util.AppUtils.logError("【读取剪贴板设置已关】", null)
                return null
            }
            if (!clipboard.hasPrimaryClip()) {
                return null
            }
            clipboard.primaryClip?.let {
                // A screenshot clip needs two items: item 0 carries the image uri and item 1 the
                // text; if getItemAt(1) throws, the catch below returns null.
                return if (it.description.label == "Screen_Shot") {
                    val description = it.getItemAt(0)
                    val uri = description.uri
                    val item = it.getItemAt(1)
                    val text = item.text.toString()
                    clearClipboard()
                    ClipInfo(true, false, text, uri)
                } else {
                    val item = it.getItemAt(0)
                    // An intent item is accepted only when its "fromWhere" extra is
                    // "outside_share"; its EXTRA_TEXT becomes the text, or "" when absent.
                    item.intent?.let {
                        if ("outside_share" != it.getStringExtra("fromWhere")) {
                            return null
                        }
                        val text = it.getCharSequenceExtra(Intent.EXTRA_TEXT)?.toString()
                        clearClipboard()
                        ClipInfo(false, true, text ?: "", null)
                    } ?: item.text?.let {
                        ClipInfo(false, false, it.toString(), null)
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Empty text finishes at once. Otherwise ClipUrlSubscriber picks a URL on an io thread and the
     * URL goes to fetchPageInfo; errors become "" through ClipErrorMapper, which fetchPageInfo
     * treats as nothing to fetch.
     */
    fun handleClipText(callback: ClipCallback, clipText: String) {
        val logger = Logger2.instance
        if (logger.isLoggable(4, null)) {
            logger.log(4, null, null, "clipText = $clipText")
        }
        if (clipText.isEmpty()) {
            callback.onFinish()
            return
        }
        io.reactivex.plugins.RxJavaPlugins.onAssembly(io.reactivex.internal.operators.observable.ObservableCreate(ClipUrlSubscriber(clipText, callback)))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .onErrorReturn(ClipErrorMapper)
                .subscribe(io.reactivex.functions.Consumer<String> { url ->
                    fetchPageInfo(this, url, callback)
                }, io.reactivex.internal.functions.Functions.ON_ERROR_MISSING, io.reactivex.internal.functions.Functions.EMPTY_ACTION, io.reactivex.internal.functions.Functions.emptyConsumer())
    }

    fun hasUrlChanged(): Boolean {
        val newWebUrl = webUrl
        val logger = Logger2.instance
        if (logger.isLoggable(4, null)) {
            logger.log(4, null, null, "mCurrentShowUrl = $currentShowUrl, newWebUrl = $newWebUrl")
        }
        return if (currentShowUrl.isNotEmpty() && currentShowUrl.startsWith(newWebUrl, true)) {
            false
        } else {
            currentShowUrl = newWebUrl
            true && newWebUrl.isNotEmpty()
        }
    }

    /**
     * Turns clip text into at most one URL to fetch, or finishes the callback when none qualifies.
     */
    private class ClipUrlSubscriber(
            private val clipText: String,
            private val callback: ClipCallback
    ) : io.reactivex.ObservableOnSubscribe<String> {

        override fun subscribe(emitter: io.reactivex.ObservableEmitter<String>) {
            var url = ""
            // Cleared before matching, so text without a URL leaves all three fields empty.
            webUrl = ""
            webTitle = ""
            webIconUrl = ""
            val urlPattern = Patterns.WEB_URL
            val urlMatch = urlPattern.matcher(clipText)
            var isClippingNeeded = true
            // Text that is a whole URL is used as is, unless it is a drive link. Pages under
            // "/webclipper/android/" get a "hide=true" query parameter appended. Otherwise a URL
            // is searched for only in text shorter than 280 characters.
            if (urlMatch.matches() && !DriveLinker.isDriveLink(clipText)) {
                url = clipText
                if (url.lowercase().contains("/webclipper/android/")) {
                    url = if (url.contains('?')) "$url&hide=true" else "$url?hide=true"
                }
            } else if (clipText.length < 280 && urlMatch.find()) {
                url = urlMatch.group()
            } else {
                isClippingNeeded = false
            }
            val logger = Logger2.instance
            if (logger.isLoggable(4, null)) {
                logger.log(4, null, null, "isClippingNeeded = $isClippingNeeded")
            }
            // Returning without onNext or onComplete means fetchPageInfo is never called for this
            // text.
            if (!isClippingNeeded) {
                callback.onFinish()
                return
            }
            emitter.onNext(url)
            emitter.onComplete()
        }
    }

    /**
     * Maps any extraction error to an empty URL, which fetchPageInfo turns into an immediate
     * onFinish.
     */
    private object ClipErrorMapper : io.reactivex.functions.Function<Throwable, String> {
        override fun apply(t: Throwable): String {
            t.printStackTrace()
            return ""
        }
    }

    /**
     * Completion signal for callers; it may arrive on the caller's thread, an io thread or the
     * main thread, depending on the path taken.
     */
    interface ClipCallback {
        fun onFinish()
    }
}

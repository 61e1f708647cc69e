/*
 * Serves editor images from a local cache, downloading them from the file service on a miss, and
 * routes link clicks. Interception applies only when the URL contains the file-service base URL
 * and cacheDirProvider returns a directory; otherwise the default WebView loader handles the
 * request. In shouldOverrideUrlLoading, urlOverrideHandler can claim a link first, and links with
 * non-web schemes go to other apps.
 */
package com.obnevio.eldaren.editor

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import androidx.annotation.RequiresApi
import app.util.AppUtils
import com.evernote.ui.BaseWebViewClient
import com.obnevio.eldaren.repository.file.SolviraFileRepository
import com.obnevio.eldaren.repository.network.EldarenFileServiceRepository
import logging.Logger2 as Logger
import java.io.File
import java.util.HashMap

/**
 * 富文本内容加载回调
 */
open class EldarenEditorWebViewClient(
    private val cacheDirProvider: (() -> String?)? = null,
    private val urlOverrideHandler: ((view: WebView?, url: String?) -> Boolean)? = null
) : BaseWebViewClient() {

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "EldarenEditorWebViewClient_Page did finish loading!")
        }
    }

    /**
     * getDescription on WebResourceError needs API 23; the error is only logged before the default
     * handling runs.
     */
    @RequiresApi(Build.VERSION_CODES.M)
    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
        if (Logger.isLoggable(6, null)) {
            Logger.log(6, null, null, "EldarenEditorWebViewClient_ Error occurred : ${error?.description} ")
        }
        super.onReceivedError(view, request, error)
    }

    /**
     * The cache directory is read again for each request; a null directory turns interception off.
     */
    override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse? {
        val resourceCacheDir: String? = cacheDirProvider?.invoke()
        val requestUrl = request?.url?.toString()
        if (requestUrl != null
            && requestUrl.contains(EldarenFileServiceRepository.getBaseUrl())
            && resourceCacheDir != null
        ) {
            return try {
                val (file, _) = if (requestUrl.contains(EldarenFileServiceRepository.getBaseUrl())) {
                    // The hash is everything after the first "hash=", so img?hash=ab12 gives ab12;
                    // an empty hash leaves no file to cache.
                    val hash = requestUrl.substringAfter("hash=")
                    if (hash.isNotEmpty()) {
                        val resourcePath = SolviraFileRepository.hashedResourcePath(resourceCacheDir, hash)
                        val resourceFile = File(resourcePath)
                        // If the path resolves outside the cache directory, for example through
                        // ../ segments, the file is null: the image is still downloaded and served
                        // but never read from or written to disk.
                        if (isInsideDir(resourceFile, resourceCacheDir)) {
                            Pair(resourceFile, hash)
                        } else {
                            Pair(null, hash)
                        }
                    } else {
                        Pair(null, hash)
                    }
                } else Pair(null, "")
                val responseHeader = HashMap<String, String>()
                responseHeader["Access-Control-Allow-Origin"] = "*"
                WebResourceResponse(
                    "image/*", "UTF-8", 200, "OK", responseHeader,
                    if (file?.exists() == true && file.length() > 0) {
                        // 本地缓存已存在，直接返回，不生成
                        file.inputStream()
                    } else {
                        // 本地已删除，网络下载
                        val byteArray = EldarenFileServiceRepository.downloadResource(requestUrl)
                        // A failed download writes nothing and serves a single zero byte, so the
                        // next request tries the download again.
                        if (byteArray != null) {
                            file?.writeBytes(byteArray)
                        }
                        (byteArray ?: ByteArray(1)).inputStream()
                    }
                )
            } catch (t: Throwable) {
                // Any Throwable from file access or the download is logged, and the request falls
                // back to the default loader.
                Result.failure<File>(t).onFailure { throwable ->
                    AppUtils.logError("EldarenEditorWebViewClient shouldInterceptRequest onFailure", throwable)
                }
                super.shouldInterceptRequest(view, request)
            }
        }
        return super.shouldInterceptRequest(view, request)
    }

    private fun isInsideDir(file: File, dir: String): Boolean {
        // The trailing separator keeps a sibling that shares the prefix from matching: with
        // /data/cache the base is /data/cache/, so /data/cache2/a counts as outside. Canonical
        // paths resolve .. and symlinks first.
        val basePath = File(dir).canonicalPath.let { if (it.endsWith(File.separator)) it else it + File.separator }
        return file.canonicalPath.startsWith(basePath)
    }

    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null,
                "EldarenEditorWebViewClient_${String.format("shouldOverrideUrlLoading %s", request)}")
        }
        return super.shouldOverrideUrlLoading(view, request)
    }

    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null,
                "EldarenEditorWebViewClient_${String.format("shouldOverrideUrlLoading %s", url)}")
        }
        try {
            val uri: Uri = Uri.parse(url)
            val scheme: String = uri.scheme ?: return super.shouldOverrideUrlLoading(view, url)
            // The branches run in order: an empty scheme gets default loading, the handler decides
            // next, and any scheme without "http" (mailto, for example) opens elsewhere through
            // ACTION_VIEW. http and https links that the handler declines fall through.
            when {
                scheme.isEmpty() -> return super.shouldOverrideUrlLoading(view, url)
                urlOverrideHandler?.invoke(view, url) == true -> return true
                !scheme.contains("http") -> {
                    view?.context?.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                    return true
                }
            }
        } catch (e: Exception) {
            // Failures are printed and the URL falls through to default loading; one example is no
            // activity being able to handle the intent.
            e.printStackTrace()
        }
        return super.shouldOverrideUrlLoading(view, url)
    }
}

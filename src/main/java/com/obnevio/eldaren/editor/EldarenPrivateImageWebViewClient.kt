/*
 * Serves image requests from a WebView out of a local file cache and downloads from the file
 * service when the cache misses. The URL's hash, size and guid query parameters pick the cache
 * file through SolviraFileRepository.getImageFile. A cached file with a nonzero length is streamed
 * as it is. Otherwise the bytes from EldarenFileServiceRepository are written to that file and
 * then returned. Requests that don't qualify are handed to the parent client.
 */
package com.obnevio.eldaren.editor

import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import app.util.AppUtils
import com.obnevio.eldaren.repository.file.SolviraFileRepository
import com.obnevio.eldaren.repository.network.EldarenFileServiceRepository
import java.io.ByteArrayInputStream

class EldarenPrivateImageWebViewClient(cacheDirProvider: (() -> String)?) : EldarenEditorWebViewClient(cacheDirProvider) {

    /**
     * Image URLs containing "eldaren" are served from a local file cache, downloading and
     * caching on a miss. Any other request, or one lacking guid or size, falls through to the
     * parent client.
     */
    override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse? {
        request?.url?.toString()?.let { privateUrl ->
            if (privateUrl.contains("eldaren")) {
                try {
                    val uri = Uri.parse(privateUrl)
                    val hash = uri.getQueryParameter("hash") ?: ""
                    // toLong throws NumberFormatException on a non-numeric size; the catch below
                    // logs it, and the request then goes to the parent client.
                    val size = uri.getQueryParameter("size")?.toLong()
                    val guid = uri.getQueryParameter("guid")

                    if (guid != null && size != null) {
                        val localFile = SolviraFileRepository.getImageFile(guid, hash, size)
                        val corsHeaders = HashMap<String, String>()
                        // The wildcard Access-Control-Allow-Origin header is attached to every
                        // intercepted image response, whether it came from the cache or a
                        // download.
                        corsHeaders["Access-Control-Allow-Origin"] = "*"

                        // An existing but empty file counts as a miss, so a zero-length file is
                        // downloaded again rather than served.
                        val data = if (localFile.exists() && localFile.length() > 0) {
                            localFile.inputStream()
                        } else {
                            val data = EldarenFileServiceRepository.downloadResource(
                                    EldarenFileServiceRepository.buildDownloadUrl(hash, size))
                            data?.run {
                                localFile.writeBytes(this)
                            }
                            // When the download returns null, nothing is written to the cache, and
                            // the response still carries status 200 with a one-byte stream of
                            // zero.
                            ByteArrayInputStream(data ?: ByteArray(1))
                        }
                        return WebResourceResponse("image/*", "UTF-8", 200, "OK", corsHeaders, data)
                    }
                    // Reached only when guid or size is missing from an eldaren URL; after
                    // logging, the request goes to the parent client.
                    AppUtils.logDebug("EldarenEditorWebViewClient shouldInterceptRequest private url error!!! private url = $privateUrl")
                } catch (error: Throwable) {
                    AppUtils.logError("EldarenEditorWebViewClient shouldInterceptRequest onFailure", error)
                }
            }
        }
        return super.shouldInterceptRequest(view, request)
    }
}

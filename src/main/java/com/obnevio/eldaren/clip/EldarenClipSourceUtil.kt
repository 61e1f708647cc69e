/*
 * Classifies clip URLs and turns pasted text or short links into a usable page URL. A URL is
 * "special" when it contains one of three fixed host substrings or a black-list entry, unless a
 * white-list entry matches it. Both lists come from JSON kept in preferences, which is read and
 * parsed again on every lookup. getRedirectUrl resolves a link on an IO thread and hands the
 * result to a callback, and getSourceWebUrl pulls a URL out of free text.
 */
package com.obnevio.eldaren.clip

import app.util.AppUtils
import androidx.appcompat.app.GeneralUtils
import com.evernote.Evernote
import com.google.gson.Gson
import com.obnevio.eldaren.util.RxUtils
import com.obnevio.utils.PrefUtil
import io.reactivex.disposables.Disposable
import java.net.HttpURLConnection
import java.net.URL

object EldarenClipSourceUtil {
    private const val HTTP_PROTOCOL_REGEX = "^https?:\\/\\/"
    private val httpProtocolRegex = HTTP_PROTOCOL_REGEX.toRegex(RegexOption.IGNORE_CASE)

    private const val BILIBILI_LINK = "bilibili.com/"

    private const val TIKTOK_LINK = "douyin.com/"

    private const val XHS_LINK = "xiaohongshu.com/"

    private const val FUZZY_WEB_URL_REGEX_PATTERN =
        "https?:\\/\\/[-a-zA-Z0-9+&@#\\/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#\\/%=~_|]"
    private val fuzzyWebURLRegex = FUZZY_WEB_URL_REGEX_PATTERN.toRegex(RegexOption.IGNORE_CASE)

    /**
     * Returns null when the preference is missing or empty; malformed JSON makes Gson throw to the
     * caller.
     */
    private fun blackAndWhiteListBean(): GetWebsiteConfigurationResponse? {
        val listString = PrefUtil.getString(Evernote.getAppContext(), "clip_black_white_list", null)
        GeneralUtils.logDebug("EldarenClipSourceUtil blackListUrl listString is ", listString)
        return if (!listString.isNullOrEmpty()) {
             Gson().fromJson(listString, GetWebsiteConfigurationResponse::class.java)
        }
        else null
    }


    /**
     * Plain substring test: true when any black-list entry occurs anywhere in url. A missing or
     * empty list gives false, since indexOfFirst returns -1.
     */
    fun isBlackListUrl(url: String) = run {
        blackAndWhiteListBean()?.data?.blackWebsite != null &&
            blackAndWhiteListBean()?.data?.blackWebsite?.indexOfFirst { url.contains(it) } != -1
    }

    fun isWhiteListUrl(url: String) = run {
        blackAndWhiteListBean()?.data?.whiteWebsite != null &&
            blackAndWhiteListBean()?.data?.whiteWebsite?.indexOfFirst { url.contains(it) } != -1
    }

    fun isTiktokWebUrl(url: String): Boolean = url.contains(TIKTOK_LINK)

    fun isXhsWebUrl(url: String): Boolean = url.contains(XHS_LINK)

    fun isBiliBiliWebUrl(url: String): Boolean = url.contains(BILIBILI_LINK)

    /**
     * 是否xhs  tiktok bilibili
     */
    fun isXTBWebUrl(url: String): Boolean {
        return isBiliBiliWebUrl(url) || isXhsWebUrl(url) || isTiktokWebUrl(url)
    }

    /**
     * 是否无法获取html
     * 特殊网站 1、在黑名单里
     * 2、如果不在黑名单里，是否属于xhs  tiktok bilibili  之一
     * 3、白名单不在其中
     */
    fun isSpecialWebUrl(url: String) : Boolean {
        // The white list overrides everything else: a link containing XHS_LINK that also matches a
        // white-list entry returns false.
        return (isXhsWebUrl(url) || isTiktokWebUrl(url) || isBiliBiliWebUrl(url) || isBlackListUrl(url) || isBlackListUrl(url)) && !isWhiteListUrl(
            url
        )
    }

    /**
     * old 是否无法获取html，判断同 isSpecialWebUrl
     */
    fun oldClipUrlIsSpecialWebUrl(url : String) = isSpecialWebUrl(url)

    fun isWebLink(url: String): Boolean = url.startsWith("http://") || url.startsWith("https://")

    private fun checkUrl(url: String): String {
        return if (url.startsWith("https:") || url.startsWith("http:")) {
            url
        } else {
            "https:" + url
        }
    }

    /**
     * The callback receives the resolved URL, or the original path when resolution fails. The
     * returned Disposable lets the caller cancel the work.
     */
    fun getRedirectUrl(path: String, callback: (String) -> Unit): Disposable {
        return RxUtils.runIo {
            var urlString = path
            // Failures are only logged, and urlString keeps its start value, so the original path
            // is emitted.
            runCatching {
                val connection: HttpURLConnection = URL(path).openConnection() as HttpURLConnection
                try {
                    AppUtils.logDebug("剪藏原网页链接：$path")
                    // HttpURLConnection follows same-protocol redirects by itself, so a Location
                    // header is mostly seen when no redirect was followed; a missing header falls
                    // back to path.
                    urlString = connection.getHeaderField("Location") ?: path
                    AppUtils.logDebug("header链接：$urlString")
                    urlString = checkUrl(urlString)
                    // Nothing new came from the header, so the connection's URL is used instead;
                    // after redirects are followed it holds the final address.
                    if (urlString == path) {
                        urlString = connection.url.toString()
                        AppUtils.logDebug("connection url链接：$urlString")
                        urlString = checkUrl(urlString)
                    }
                } finally {
                    connection.disconnect()
                }
            }.onFailure { e ->
                AppUtils.logError("重定向异常::$path", e)
            }

            urlString
        }.doOnError { error ->
            AppUtils.logInfo("重定向异常::${error.message}")
            callback(path)
        }.subscribe({ callback(it) }, io.reactivex.internal.functions.Functions.ON_ERROR_MISSING, io.reactivex.internal.functions.Functions.EMPTY_ACTION, io.reactivex.internal.functions.Functions.emptyConsumer())
    }

    fun getSourceWebUrl(copyText: String): String {
        if (copyText.contains(httpProtocolRegex)) {
            return copyText
        }

        return fuzzyWebURLRegex.find(copyText)?.value ?: copyText
    }


}

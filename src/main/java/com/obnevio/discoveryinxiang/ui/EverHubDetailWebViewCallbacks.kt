package com.obnevio.discoveryinxiang.ui

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.ActionMode
import android.view.MenuItem
import android.webkit.ValueCallback
import com.obnevio.discoveryinxiang.EverHubShareCardActivity
import org.json.JSONObject

/**
 * Reads the note content bounds the page reports as {"top", "height"}; both are scaled to the
 * view's pixels as in queryOriginalBounds. An empty or unparsable answer gives (0.0, 0.0).
 */
internal class NoteBoundsCallback(
    private val webView: EverHubDetailWebView,
    private val block: (top: Double, boundsHeight: Double) -> Unit
) : ValueCallback<String?> {
    override fun onReceiveValue(value: String?) {
        if (value.isNullOrEmpty()) {
            block(0.0, 0.0)
            return
        }
        runCatching {
            val json = JSONObject(value)
            block(json.getDouble("top") * webView.scale, json.getDouble("height") * webView.scale)
        }.onFailure {
            block(0.0, 0.0)
        }
    }
}

/**
 * Copies the selected text of the page to the clipboard and closes the selection menu.
 */
internal class CopyMenuItemListener(
    private val webView: EverHubDetailWebView,
    private val mode: ActionMode
) : MenuItem.OnMenuItemClickListener {
    override fun onMenuItemClick(item: MenuItem): Boolean {
        webView.evaluateJavascript("window.getSelection().toString()") { value ->
            // The script's string comes back as a JSON literal.
            val text = runCatching { JSONObject("{\"t\":$value}").getString("t") }.getOrNull()
            if (!text.isNullOrEmpty()) {
                val clipboard = webView.context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                clipboard.setPrimaryClip(ClipData.newPlainText(null, text))
            }
            mode.finish()
        }
        return true
    }
}

/**
 * Opens the share card for the selected text of the note (share type 3) and closes the selection
 * menu. Nothing opens while the note has no share info.
 */
internal class ShareMenuItemListener(
    private val webView: EverHubDetailWebView,
    private val mode: ActionMode
) : MenuItem.OnMenuItemClickListener {
    override fun onMenuItemClick(item: MenuItem): Boolean {
        webView.evaluateJavascript("window.getSelection().toString()") { value ->
            val text = runCatching { JSONObject("{\"t\":$value}").getString("t") }.getOrNull()
            webView.getNoteInfo()?.shareInfo?.let { shareInfo ->
                shareInfo.shareType = 3
                EverHubShareCardActivity.launchWithArticleText(webView.context, text, shareInfo)
            }
            mode.finish()
        }
        return true
    }
}

/*
 * Reads the terms raw resource when type is 0, or the privacy raw resource for any other type, and
 * parses it as legacy-mode HTML into a Spanned for PrivacyActivity.
 */
package com.obnevio.privacy

import android.text.Html
import android.text.Spanned
import com.evernote.util.AppConfig
import com.obnevio.eldaren.R
import java.util.concurrent.Callable

internal class PolicyTextLoader(private val activity: PrivacyActivity, private val type: Int) : Callable<Spanned> {
    override fun call(): Spanned? {
        var urlModify = AppConfig.readRawResource(activity, if (type == 0) R.raw.legal_tos else R.raw.privacy).toString()
        return Html.fromHtml(urlModify, Html.FROM_HTML_MODE_LEGACY)
    }
}

/*
 * Opens an AI report web page for one chat item when clicked. The URL is built from the account's
 * service host, the item's client id and the user id encoded as Base64. Any failure while reading
 * the account or launching the activity is caught and logged at level 6 rather than thrown.
 */
package com.obnevio.ai

import android.net.Uri
import android.view.View
import com.evernote.ui.WebActivity
import com.evernote.util.Base64Codec
import com.evernote.util.ServiceLocator
import com.obnevio.ai.bean.AiChatItem
import com.obnevio.ai.utils.AiProductType
import logging.Logger2

internal class AiReportClickListener(val adapter: PdfAiChatAdapter, val item: AiChatItem):
    View.OnClickListener {
    override fun onClick(v: View?) {
        val context = adapter.context ?: return
        val requestId = item.clientId
        val from = AiProductType.FAVORIT_AI.value
        runCatching {
            val account = ServiceLocator.accountManager().account
            val host = account.info().serviceUrl
            val enInfo = Base64Codec.encodeBase64(account.userId.toString())
            // A null clientId becomes an empty requestId value, not the text "null".
            val url =   "$host/page/ai-report?requestId=${requestId ?: ""}&from=$from&uid=$enInfo"
            context.startActivity(
                WebActivity.createIntentWithOptions(
                    context,
                    Uri.parse(url),
                    true,
                    true,
                    true
                )
            )
        }.onFailure {
            if (Logger2.isLoggable(6, null)) {
                Logger2.log(6, null, null, "EVER_AI: launchAIReport() error:::$it")
            }
        }
    }
}

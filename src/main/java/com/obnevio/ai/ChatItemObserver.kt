/*
 * Passes each chat item update, which may be null, to the chat screen's result handler.
 */
package com.obnevio.ai

import androidx.lifecycle.Observer
import com.obnevio.ai.bean.AiChatItem

/**
 * 更新会话内容的观察者
 *
 */
internal class ChatItemObserver(
        private val activity: PdfAiChatActivity
) : Observer<AiChatItem?> {
    override fun onChanged(chatItem: AiChatItem?) {
        activity.handleParseResult(chatItem)
    }

}

/*
 * Hands each result status from the view model to the screen's error-state handler.
 */
package com.obnevio.ai

import androidx.lifecycle.Observer
import chat.ResultStatus

/**
 * 处理错误的观察者
 *
 */
internal class StatusObserver(
        private val activity: PdfAiChatActivity
) : Observer<ResultStatus> {
    override fun onChanged(status: ResultStatus) {
        activity.applyErrorState(status)
    }

}

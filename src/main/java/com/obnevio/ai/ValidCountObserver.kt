/*
 * Shows the remaining question count. Each non-negative value is wrapped in a ValidCountUpdater
 * and posted to the count text view's queue.
 */
package com.obnevio.ai

import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import com.obnevio.eldaren.R
import logging.Logger2

/**
 * 更新有效提问次数的观察者
 *
 */
internal class ValidCountObserver(
        private val activity: PdfAiChatActivity
) : Observer<Int> {
    override fun onChanged(count: Int) {
        val logger = Logger2.DEFAULT
        if (logger.isLoggable(4, null)) {
            logger.log(4, null, null, "EVER_AI: updateValidCount count=$count")
        }
        // A negative count, such as -1, is ignored and the view is left as it is.
        if (count < 0) {
            if (logger.isLoggable(4, null)) {
                logger.log(4, null, null, "EVER_AI: updateValidCount count invalid, abort")
            }
            return
        }
        val validCountView = activity.findViewById<AppCompatTextView>(R.id.tv_valid_count)
        // If the view is not in the layout, findViewById returns null and nothing is posted.
        validCountView?.post(ValidCountUpdater(activity, count))
    }

}

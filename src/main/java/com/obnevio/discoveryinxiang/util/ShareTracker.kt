/*
 * Sends share and social analytics events under the "discover" category through a single
 * trackEvent method. trackShare and trackSocial fix the action to "shitang_share" or
 * "shitang_social". trackShare also fills the user id from the current account. The other two
 * helpers call trackShare with preset labels and sources. Each event is also written to the log
 * when the boot flag is off and level 4 logging is enabled.
 */
package com.obnevio.discoveryinxiang.util

import com.evernote.Evernote
import com.evernote.client.tracker.Tracker
import com.evernote.util.ServiceLocator
import logging.Logger2 as Logger

object ShareTracker {

    fun trackEvent(label: String, action: String, eventSource: String?, eventTo: String?,
            eventHasCustomContent: Boolean?, userId: String?) {
        // Only non-null arguments become extra keys, so absent values are left out of the event
        // instead of being sent as text.
        val extra = HashMap<String, String>()
        eventSource?.let {
            extra["source"] = it
        }
        userId?.let {
            extra["userid"] = it
        }
        eventTo?.let {
            extra["to"] = it
        }
        eventHasCustomContent?.let {
            // The boolean is sent as "1" or "0", so true gives custom_content=1.
            extra["custom_content"] = (if (it) 1 else 0).toString()
        }
        // Unlike the extra map, this log text prints missing values as "null".
        val message = "label:$label;action:$action;source:$eventSource;to:$eventTo;hasCustomContent:$eventHasCustomContent;userId:$userId"
        if (!Evernote.isBootFlag()) {
            if (Logger.instance.isLoggable(4, null)) {
                Logger.instance.log(4, null, null, "everhub share $message")
            }
        }
        Tracker.trackEvent("discover", action, label, null, extra)
    }

    fun trackShareButton(eventSource: String?) {
        trackShare(
                label = "click_share_button",
                eventSource = eventSource,
                eventTo = null,
                eventHasCustomContent = null
        )
    }

    fun trackShareSource(eventSource: String) {
        trackShare(
                label = eventSource,
                eventTo = null,
                eventSource = "nullfan"
        )
    }

    /**
     * 统一打点计数Action=shitang_share
     * @param label 标识
     * @param eventSource 标识用户行为/上下文路径
     * @param eventTo 分享去向
     * @param eventHasCustomContent 是否有自定义内容
     */
    fun trackShare(label: String, eventSource: String? = null, eventTo: String? = null,
            eventHasCustomContent: Boolean? = null) {
        trackEvent(
                label = label,
                action = "shitang_share",
                eventSource = eventSource,
                eventTo = eventTo,
                eventHasCustomContent = eventHasCustomContent,
                userId = ServiceLocator.accountManager().getAccount().userId.toString()
        )
    }

    /**
     * 统一打点计数Action=shitang_social
     * @param label 标识
     * @param eventSource 标识用户行为/上下文路径
     * @param userId 用户id
     */
    fun trackSocial(label: String, eventSource: String?, userId: String?) {
        // The user id is passed through as given, so a null id leaves "userid" out of the event.
        trackEvent(label = label, action = "shitang_social", eventSource = eventSource, eventTo = null,
                eventHasCustomContent = null, userId = userId)
    }
}

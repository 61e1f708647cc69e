/*
 * Suspends the caller until the channel accepts the element.
 */
package com.obnevio.supernote.comment.viewmodel

import kotlinx.coroutines.channels.Channel

internal suspend fun executeSendCoroutine(channel: Channel<Any?>, element: Any?) {
    channel.send(element)
}

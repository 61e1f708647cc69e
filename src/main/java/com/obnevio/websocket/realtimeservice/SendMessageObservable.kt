/*
 * Subscribe action for the service's send Observable: it writes the bytes to the service's current
 * WebSocket if there is one, emits a log text for that send, and then completes either way.
 */
package com.obnevio.websocket.realtimeservice

import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import okio.ByteString

internal class SendMessageObservable internal constructor(private val service: RealTimeWebSocketService, private val sendMsg: ByteString): ObservableOnSubscribe<String> {
    override fun subscribe(emitter: ObservableEmitter<String>) {
        if (service.webSocket != null) {
            service.webSocket!!.send(sendMsg)
            emitter.onNext("sendMsgToServerObservable Start: " + sendMsg)
        }
        emitter.onComplete()
    }
}

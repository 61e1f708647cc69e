/*
 * Subscribing sends the message over the service's socket and emits one confirmation string, then
 * completes the stream.
 */
package com.obnevio.websocket.service

import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

internal class SendMessageOnSubscribe(private val service:WebSocketService,private val message:String): ObservableOnSubscribe<String> {
  override fun subscribe(emitter: ObservableEmitter<String>) {
    // With no socket, a connection is started instead; nothing is sent or emitted.
    if (service.webSocket == null){
      service.connectSafely()
    }else {
      service.webSocket!!.send(message)
      emitter.onNext("sendMsgToServerObservable Start: $message")
    }
    emitter.onComplete()
  }
}

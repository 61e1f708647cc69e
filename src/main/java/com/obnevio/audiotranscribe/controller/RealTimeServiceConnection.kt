/*
 * Service connection used by the real-time transcription controller: once the WebSocket service is
 * bound, it configures the service's local binder for audio transcription with the ZH language
 * value.
 */
package com.obnevio.audiotranscribe.controller

import android.content.ComponentName
import android.os.IBinder
import com.obnevio.websocket.realtimeservice.RealTimeWebSocketService
import servicebinding.ServiceConnectionBase
import transcribeconfig.Language
import protocol.BizType as ServiceKind

class RealTimeServiceConnection internal constructor() :
    ServiceConnectionBase() {
    override fun onServiceConnected(name: ComponentName, service: IBinder) {
        super.onServiceConnected(name, service)
        (service as RealTimeWebSocketService.LocalBinder).configure(
            "",
            Language.ZH.value,
            ServiceKind.AUDIO_TRANSCRIPTION.value
        )
    }
}

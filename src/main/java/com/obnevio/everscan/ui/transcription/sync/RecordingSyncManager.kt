/*
 * Sends audio chunks to the server from one background thread. Callers start it with a uuid, feed
 * it chunks through addAudioData, and stop it, which throws away anything still queued. The thread
 * takes chunks from the shared queue under a lock, puts a header in front of each one and posts it
 * on the default RxBus as a WebSocketRealTimeBean.
 */
package com.obnevio.everscan.ui.transcription.sync

import bus.RxBus
import com.obnevio.everscan.ui.transcription.bean.AudioData
import com.obnevio.websocket.bean.WebSocketRealTimeBean
import logging.Logger2 as Logger
import java.util.concurrent.BlockingQueue
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.concurrent.thread
import protocol.Bit1Code
import protocol.Bit3Code
import protocol.Bit4Code
import protocol.BizType
import okio.ByteString

object RecordingSyncManager {

    private var audioQueue: BlockingQueue<AudioData> = LinkedBlockingQueue()
    /**
     * addAudioData drops data while this is false, and the worker loop ends once it turns false.
     */
    private var running = AtomicBoolean(false)
    /**
     * Held for each send and for the clear in stop, so the queue is never cleared while a chunk is
     * being sent.
     */
    private val queueLock = Any()
    private var syncThread: Thread? = null

    fun addAudioData(bizType: Int, audioBytes: ByteArray) {
        // Chunks that arrive before start or after stop are dropped without a log entry.
        if (!running.get()) return
        if (audioBytes.isEmpty()) {
            val logger = Logger.instance
            if (logger.isLoggable(4, null)) {
                logger.log(4, null, null, "[SCAN_PEN] - operations is empty, no need to sync.")
            }
            return
        }
        audioQueue.add(AudioData(bizType, audioBytes))
    }

    fun start(uuidString: String) {
        if (running.get()) return
        // compareAndSet stops two start calls that race each other from both creating a thread;
        // the uuid stays fixed for the thread's whole life.
        if (running.compareAndSet(false, true)) {
            syncThread = thread(start = true) {
                while (running.get()) {
                    synchronized(queueLock) {
                        try {
                            // poll does not wait, so on an empty queue the loop just comes round
                            // and checks running again.
                            val audioData = audioQueue.poll()
                            if (null != audioData) {
                                sendToServer(audioData.bizType, audioData.byteArray, uuidString)
                            }
                        } catch (e: Exception) {
                            val logger = Logger.instance
                            if (logger.isLoggable(6, null)) {
                                logger.log(6, null, null, "[SCAN_PEN] - SendRecordingToServerController  exception = ${e.message}")
                            }
                        }
                    }
                }
            }
        }
    }

    private fun sendToServer(bizType: Int, audioBytes: ByteArray, uuidString: String) {
        // Any bizType other than AUDIO_TRANSCRIPTION ends up with the pen code.
        var bit3Code = Bit3Code.BIT3_PEN.value
        if (bizType == BizType.PEN.value) {
            bit3Code = Bit3Code.BIT3_PEN.value
        } else if (bizType == BizType.AUDIO_TRANSCRIPTION.value) {
            bit3Code = Bit3Code.BIT3_LONG_SPEECH.value
        }
        // Message layout: protocol code, business code, begin marker and uuid, followed by the raw audio bytes
        val header = Bit1Code.BIT_1_2_YX.value + bit3Code + Bit4Code.BIT4_BEGIN.value + uuidString
        val message = ByteArray(header.length + audioBytes.size)
        System.arraycopy(header.toByteArray(), 0, message, 0, header.toByteArray().size)
        System.arraycopy(audioBytes, 0, message, header.length, audioBytes.size)
        RxBus.getDefault().post(WebSocketRealTimeBean(ByteString.of(message, 0, message.size)))
    }

    fun stop() {
        if (!running.get()) {
            val logger = Logger.instance
            if (logger.isLoggable(4, null)) {
                logger.log(4, null, null, "[SCAN_PEN] - no need to stop as it is not running.")
            }
            return
        }
        val logger = Logger.instance
        if (logger.isLoggable(4, null)) {
            logger.log(4, null, null, "[SCAN_PEN] - syncing stopped...")
        }
        // Set to false before the clear, so the worker leaves its loop and no new chunks are
        // queued.
        running.set(false)
        synchronized(queueLock) {
            audioQueue.clear()
        }
        try {
            syncThread?.interrupt()
        } catch (e: Exception) {
            Logger.instance.log(6, null, e, null)
        }
        // Cleared so that a later start can create a fresh thread.
        syncThread = null
    }
}

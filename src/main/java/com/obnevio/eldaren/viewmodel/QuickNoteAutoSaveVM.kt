/*
 * Debounces autosaving of a quick note. startAutoSave posts AUTO_SAVE messages to a Handler on a
 * dedicated background thread, and the handler calls performAutoSave, which launches
 * QuickNoteUpdateContinuation on Dispatchers.Default. initCurrentSolvira must run first, or
 * startAutoSave only logs and returns. A normal request waits 5 seconds and is skipped while one
 * is pending, whereas an urgent request replaces any pending message and runs at once. contentBean
 * is read when the message is handled, not when it is posted, so the latest content is what gets
 * saved.
 */
package com.obnevio.eldaren.viewmodel

import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import android.os.Process
import androidx.lifecycle.ViewModel
import com.evernote.Evernote
import com.evernote.android.room.entity.ChannelType
import com.evernote.android.room.entity.Solvira
import com.evernote.android.room.types.KollectionType
import com.obnevio.eldaren.editor.ContentBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import app.util.AppUtils

class QuickNoteAutoSaveVM : ViewModel() {
    lateinit var solvira: Solvira
    var contentBean: ContentBean? = null
    private val defaultTitle: String by lazy {
        // Generated once per instance and used as the guid of a newly built solvira.
        Evernote.generateUuid()
    }
    /**
     * Returns the solvira's guid once it is set and the lazily generated defaultTitle before that;
     * initCurrentSolvira reads it to get the guid for a new solvira.
     */
    val solviraTitle: String
        get() {
            return if (::solvira.isInitialized) {
                solvira.guid
            } else {
                defaultTitle
            }
        }
    private var autoSaveEnabled = true
    private val autoSaveHandler: Handler

    /** The item an extract was made from, and its title; null unless the quick note is an extract. */
    var extractFromGuid: String? = null
        private set
    var extractFromTitle: String? = null
        private set

    /**
     * A null solvira gets a new SHORTHAND one whose guid is defaultTitle, so solviraTitle is
     * the same before and after this call.
     */
    fun initCurrentSolvira(
        currentSolvira: Solvira?,
        userBusinessId: String? = null,
        userBusinessName: String? = null,
        extractFromGuid: String? = null,
        extractFromTitle: String? = null
    ) {
        this.extractFromGuid = extractFromGuid
        this.extractFromTitle = extractFromTitle
        // A solvira that is passed in is kept as is; the extract values are then only stored on
        // this object and not written into it.
        solvira = if (currentSolvira == null) {
            Solvira.SolviraBuilder().apply {
                setGuid(solviraTitle)
                setType(KollectionType.SHORTHAND)
                setOrigin(ChannelType.ANDROID_IN)
                setAuthor(userBusinessId)
                setSource(userBusinessName)
                setMakeExtractsGuid(extractFromGuid)
                setMakeExtractsTitle(extractFromTitle)
            }.build()
        } else {
            currentSolvira
        }
    }

    /**
     *
     * @param suddenly 是否是紧急任务
     * @param needSync 是否启动同步任务
     */
    fun startAutoSave(suddenly: Boolean, needSync: Boolean) {
        if (!autoSaveEnabled) {
            return
        }
        // Prevents a save from being queued before initCurrentSolvira has set the solvira.
        if (!::solvira.isInitialized) {
            AppUtils.logDebug("QuickNoteAutoSaveVM 调用startAutoSave方法之前必须先调用initCurrentKollection设置kollection")
            return
        }
        AppUtils.logDebug("QuickNoteAutoSaveVM【自动保存任务】立即启动：$suddenly,启动同步服务：$needSync")
        val message = autoSaveHandler.obtainMessage()
        message.what = AUTO_SAVE
        val data = Bundle()
        // needSync travels in the message Bundle, so the handler reads it when the message runs.
        data.putBoolean(MESSAGE_DATA, needSync)
        message.data = data
        if (suddenly) {
            autoSaveHandler.removeMessages(AUTO_SAVE) // 上一次任务未执行，但是此时启动新的紧急任务，删除掉之前的。
            autoSaveHandler.sendMessage(message)
        } else if (autoSaveHandler.hasMessages(AUTO_SAVE)) {
            // 上一次任务已经提交，且任务未执行，不重复提交，并且本次不启动同步服务
            return
        } else {
            // Example: normal calls at 0s and 3s produce a single save at 5s, using the first
            // call's needSync.
            autoSaveHandler.sendMessageDelayed(message, 5 * 1000)
        }
    }

    companion object {
        private const val AUTO_SAVE = 0x01
        private const val MESSAGE_DATA = "message_data"
        /**
         * Lives in the companion, so the handler passes the ViewModel in explicitly. The update is
         * launched in GlobalScope, which is not tied to this ViewModel, so it is not cancelled by
         * onCleared.
         */
        private fun performAutoSave(quickNoteAutoSaveVM: QuickNoteAutoSaveVM, needSync: Boolean) {
            if (quickNoteAutoSaveVM.autoSaveEnabled) {
                try {
                    val contentBean = quickNoteAutoSaveVM.contentBean
                    // With no contentBean the message is consumed and nothing is saved.
                    if (contentBean != null) {
                        AppUtils.logDebug("QuickNoteAutoSaveVM【自动保存任务】开始执行")
                        GlobalScope.launch(Dispatchers.Default) {
                            QuickNoteUpdateContinuation(quickNoteAutoSaveVM, contentBean, needSync).update()
                        }
                    }
                } catch (e: Throwable) {
                    AppUtils.logError("QuickNoteAutoSaveVM【自动保存任务】执行异常", e)
                }
            }
        }
    }

    init {
        // One background-priority thread per instance, started in init so the handler exists
        // before any startAutoSave call.
        val handlerThread = HandlerThread("short_hand_auto_save", Process.THREAD_PRIORITY_BACKGROUND)
        handlerThread.start()
        autoSaveHandler = object : Handler(handlerThread.looper) {
            override fun handleMessage(msg: Message) {
                if (msg.what == AUTO_SAVE) {
                    performAutoSave(this@QuickNoteAutoSaveVM, msg.data.getBoolean(MESSAGE_DATA))
                }
            }
        }
    }

    override fun onCleared() {
        super.onCleared()
        // A save still waiting out its delay runs now, as quitSafely drops delayed messages.
        if (autoSaveHandler.hasMessages(AUTO_SAVE)) {
            startAutoSave(true, false)
        }
        // quitSafely still delivers messages already due, including the urgent flush posted above,
        // before the looper stops; later posts to this handler are not delivered.
        autoSaveHandler.looper.quitSafely()
    }
}

/*
 * Starts transcription of an audio attachment inside a note and routes the server reply to
 * PlaybackActions callbacks. transcribeFromDraft checks the inputs, tracks the click, checks
 * permission and the sync state of the note and the resource, and measures the audio length.
 * Depending on a config flag, it then calls transcribeAudioInNote either directly or through a
 * confirmation dialog. transcribeAudioInNote sends a JSON body through VoiceApi on an IO thread
 * and handles the reply on the main thread, where onTranscribeResponse maps the response code to
 * one view action. The view is built in init; if it stays null, every view call is skipped.
 */
package com.obnevio.audiotranscribe.controller

import android.app.Activity
import android.media.MediaPlayer
import android.net.Uri
import android.text.TextUtils
import com.evernote.Evernote
import com.evernote.note.composer.richtext.RichTextComposerCe
import com.evernote.ui.NewNoteFragment
import com.evernote.ui.helper.ScreenUtils
import com.evernote.util.ServiceLocator
import com.google.gson.JsonObject
import com.obnevio.eldaren.R
import com.obnevio.library.bean.CommonResponse
import com.obnevio.utils.ToastUtils2
import app.config.ConfigManager as ConfigurationManager
import dialog.DialogHelper
import app.draft.DraftSource
import logging.Logger2
import app.network.ApiClient
import app.dispatch.PlaybackActionDispatcher
import tracking.TranscribeTracking as TranscribeTracker
import model.MaterialType as NoteType
import transcribeconfig.RequestType
import app.util.ConvertUtils
import app.voice.api.VoiceApi

class NoteTranscribeController(override val fragment: NewNoteFragment<RichTextComposerCe?>,
                               private val noteType: Int) : BaseTranscribeController(fragment) {

    init {
        // requireActivity throws when the fragment is not attached; runCatching swallows that or
        // any dispatcher failure, leaving view null.
        runCatching {
            view = PlaybackActionDispatcher(fragment.requireActivity(), noteType)
        }
    }

    /**
     * Arguments are positional: Activity, CommonResponse, note guid. Only an empty array is
     * checked, so a shorter array or a wrong type throws and ends in pausePlayback.
     */
    fun onTranscribeResponse(vararg objects: Any?) {
        if (objects.isEmpty()) return
        try {
            val activity = objects[0] as Activity
            val response = objects[1] as CommonResponse
            val noteGuid = objects[2] as String
            // Codes 0 and 66200 share the success path, which calls handleCustomAction and tracks
            // audio_asr_success. 66703, 66705 and 66204 each map to one view call, and any other
            // code, e.g. 500, falls to pausePlayback.
            when (response.code) {
                0,
                66200,
                -> {
                    view?.handleCustomAction(activity, response.data)
                    TranscribeTracker.track(noteType, "audio_asr_success", noteGuid)
                }
                66703 -> view?.deleteFile()
                66705 -> view?.startPlayback(response.data)
                66204 -> view?.shareFile(noteGuid)
                else -> view?.pausePlayback()
            }
        } catch (e: Throwable) {
            view?.pausePlayback()
        }
    }

    /**
     * 富文本混排中转录
     */
    fun transcribeFromDraft(noteGuid: String?, draft: DraftSource?, resourceHash: String?) {
        // Returns silently before tracking, so invalid calls are not counted.
        if (TextUtils.isEmpty(noteGuid) || draft == null || TextUtils.isEmpty(resourceHash)) {
            return
        }
        // The click is tracked before the permission check, so denied attempts are tracked too.
        TranscribeTracker.track(noteType, if (noteType == NoteType.AUDIO_SUPER_NOTE.value)"audio_bottom_click_asr" else "audio_click_asr", noteGuid)
        if (!canTranscribe()) return

        try {
            val account = ServiceLocator.accountManager().account
            //转录判断笔记是否已同步
            if (account.noteHelper().getNoteUsn(noteGuid) <= 0) {
                view?.seekTo(fragment.getString(R.string.toast_sync_note))
                return
            }

            // With no resource whose converted hash matches, resourceGuid becomes empty and the
            // USN becomes 0, so the USN check below returns with the sync toast.
            val resource = draft.resources.firstOrNull { ConvertUtils.hashToString(it.mResourceHash) == resourceHash }
            val resourceGuid: String = if (resource != null) resource.mGuid else ""
            val resourceUsn = resource?.mUSN ?: 0
            val uri = resource?.uri
            //转录判断附件是否已同步
            if (resourceUsn <= 0) {
                view?.seekTo(fragment.getString(R.string.toast_sync_note))
                return
            }
            // Guards the fragment.activity!! used later in the runnable and the dialog.
            if (fragment.activity == null
                    || TextUtils.isEmpty(resourceGuid)) return

            // Stays 0 when the uri is null or measuring fails; a value that is not positive is
            // left out of the request body.
            var duration: Long = 0

            uri?.let {
                val localPath = it.toString()
                // Prepared synchronously on the calling thread only to read the length in
                // milliseconds. It is released in finally whether or not prepare succeeds.
                val mediaPlayer = MediaPlayer()
                try {
                    mediaPlayer.setDataSource(Evernote.getAppContext(), Uri.parse(localPath))
                    mediaPlayer.prepare()
                    duration = mediaPlayer.duration.toLong()
                } catch (e: Exception) {
                    e.printStackTrace()
                    if (Logger2.isLoggable(6, null)) {
                        Logger2.log(6, null, null, "getAudioDuration error:$e")
                    }
                } finally {
                    mediaPlayer.release()
                }
            }


            // Wrapped so the dialog path and the direct path make the same call.
            val run = Runnable {
                transcribeAudioInNote(fragment.activity!!, noteGuid!!, resourceGuid, duration)
            }
            // Defaults to false, so without this config key the request starts immediately.
            val hasPopup = ConfigurationManager.getInstance().getConfig("show_submit_audio_transcriptions_popup", false)
            if (hasPopup) {
                val activity = fragment.activity!!
                // The runnable is handed to the dialog, so on this path the request is not started
                // here.
                val dialog = DialogHelper.createDialog(
                        activity, activity.getString(R.string.dialog_submit_transcriptions_title),
                        activity.getString(R.string.dialog_submit_transcriptions_msg),
                        activity.getString(R.string.dialog_submit_transcriptions_btn_ok),
                        activity.getString(R.string.dialog_submit_transcriptions_btn_no), null, run, null
                )
                dialog.show()
            } else {
                run.run()
            }
        } catch (e: Throwable) {
            // Any failure in the flow is logged at level 6 and answered with the same sync toast
            // as the unsynced cases.
            if (Logger2.isLoggable(6, null)) {
                Logger2.log(6, null, null, "NoteTranscribeController ,audio transcriptions in super note error:$e")
            }
            view?.seekTo(fragment.getString(R.string.toast_sync_note))
        }
    }

    /**
     * Arguments are positional: Activity, note guid, resource guid, Long duration. The 500 ms
     * rapid-click guard returns before anything else runs.
     */
    fun transcribeAudioInNote(vararg objects: Any?) {
        if (ToastUtils2.isRapidClickWithin(500)) return
        if (objects.isEmpty()) return

        val activity = objects[0] as Activity
        val noteGuid = objects[1] as String
        val resourceGuid = objects[2] as String
        val duration = objects[3] as Long

        if (Logger2.isLoggable(3, null)) {
            Logger2.log(3, null, null, "NoteTranscribeController duration=$duration")
        }

        val account = ServiceLocator.accountManager().account
        // Returns silently when the account cannot sync yet.
        if (!account.isReadyToSync()) return

        if (TextUtils.isEmpty(noteGuid) || TextUtils.isEmpty(resourceGuid)) {
            view?.seekTo(fragment.getString(R.string.toast_sync_note))
            return
        }

        // With no network, stopPlayback is called and no request is built.
        if (ScreenUtils.isNetworkUnreachable(activity)) {
            view?.stopPlayback()
            return
        }

        val jsonObject = JsonObject().also {
            it.addProperty("requestType", RequestType.YX.value)
            it.addProperty("noteGuid", noteGuid)
            it.addProperty("resourceGuid", resourceGuid)
            it.addProperty("shardId", account.info().shardId)
            // Only a positive duration is sent; e.g. 0 from a failed measurement is omitted.
            if (duration > 0)it.addProperty("duration", duration)
        }

        // runCatching covers only errors thrown while building or subscribing, such as a null
        // retrofit. Request failures reach the error consumer, which calls pausePlayback.
        runCatching {
            ApiClient.getInstance().retrofit!!.create(VoiceApi::class.java)
                    .createVoiceConverterTextTask(account.authToken, jsonObject)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(io.reactivex.functions.Consumer<CommonResponse> { commonResponse ->
                        if (Logger2.isLoggable(3, null)) {
                            Logger2.log(3, null, null, "NoteTranscribeController transcribeAudioInNote,$commonResponse")
                        }
                        // Passes activity, response and guid in the order onTranscribeResponse
                        // reads them.
                        onTranscribeResponse(activity, commonResponse, noteGuid)
                    }, io.reactivex.functions.Consumer<Throwable> { throwable ->
                        view?.pausePlayback()
                        if (Logger2.isLoggable(6, null)) {
                            Logger2.log(6, null, null, "NoteTranscribeController transcribeAudioInNote error=$throwable")
                        }
                    }, io.reactivex.internal.functions.Functions.EMPTY_ACTION, io.reactivex.internal.functions.Functions.emptyConsumer())
        }
    }
}

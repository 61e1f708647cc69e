/*
 * Drives transcription of audio materials in the library list. bindItemView shows a transcribe
 * button only for non-image materials with a known audio extension. Clicking that button tracks
 * the click and calls startTranscribe, which checks the network and sync state, may ask for
 * confirmation, and then runs a SubmitRunnable. The server reply comes back through a
 * ResponseCallback into handleResponse, which picks an action on the inherited view or the
 * fragment by response code. The view is set once in init, and every use goes through a safe call,
 * so a null view turns those actions into no-ops.
 */
package com.obnevio.audiotranscribe.controller

import android.app.Activity
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.Animation
import android.view.animation.RotateAnimation
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.evernote.Evernote
import com.evernote.ui.helper.ScreenUtils
import com.obnevio.eldaren.R
import com.obnevio.library.MyLibraryFragment
import com.obnevio.library.bean.CommonResponse
import com.obnevio.library.bean.Material
import com.obnevio.utils.ToastUtils2
import app.config.ConfigManager as ConfigurationManager
import dialog.DialogHelper
import app.dispatch.PlaybackActionDispatcher
import app.dispatch.ResponseCallback
import dispatch.StartCallback
import errors.OfflineException
import kotlinx.coroutines.launch
import media.AudioFormatTypes
import model.MaterialType
import sync.SyncState
import tracking.TranscribeTracking

class MaterialTranscribeController(private val fragmentMy: MyLibraryFragment) : BaseTranscribeController(fragmentMy) {

    init {
        // If requireActivity throws because the fragment is not attached, the failure is swallowed
        // and view is not assigned here.
        runCatching {
            view = PlaybackActionDispatcher(fragmentMy.requireActivity(), MaterialType.AUDIO_MATERIAL.value)
        }
    }

    override fun canTranscribe(): Boolean {
        return true
    }

    /**
     * Expects the positional arguments Activity, CommonResponse and Material. A null response,
     * fewer than three arguments or a wrong type throws inside runCatching and ends in
     * pausePlayback.
     */
    fun handleResponse(vararg arguments: Any?) {
        if (arguments.isEmpty()) {
            return
        }

        runCatching {
            val activity = arguments[0] as Activity
            val response = arguments[1] as CommonResponse
            val material = arguments[2] as Material

            // Only codes 0, 2 and 13 to 17 have their own branch; any other code falls back to
            // pausePlayback, the same as a failure. For example, code 13 first tracks
            // "asr_time_limit" and then calls shareFile with the material id.
            when (response.code) {
                0 -> {
                    view?.handleCustomAction(activity, response.data)
                    TranscribeTracking.track("asr_success", "success", material.materialId)
                }

                2 -> {
                    fragmentMy.showPaywallBanner()
                }

                13 -> {
                    TranscribeTracking.track("asr_time_limit", "show_time_limit", material.materialId)
                    view?.shareFile(material.materialId)
                }

                14 -> {
                    // This is the same message startTranscribe shows when the material has not
                    // finished syncing.
                    view?.seekTo(activity.getString(R.string.toast_sync_material))
                }

                15 -> {
                    view?.deleteFile()
                }

                16 -> {
                    view?.pausePlayback()
                }

                17 -> {
                    view?.startPlayback(response.data)
                }

                else ->  {
                    view?.pausePlayback()
                }
            }

        }.onFailure {
            view?.pausePlayback()
        }
    }

    /**
     * The holder type chooses the list or grid drawable. Any other holder type leaves layout and
     * both icons null, so the visibility changes and the click listener below do nothing.
     */
    fun bindItemView(
        fragment: Fragment,
        holder: RecyclerView.ViewHolder,
        material: Material,
        isImage: Boolean
    ) {
        var layout: FrameLayout? = null
        var transcribeIcon: ImageView? = null
        var textIcon: ImageView? = null

        if (holder is MyLibraryFragment.ListItemHolder) {
            layout = holder.layout
            transcribeIcon = holder.transcribeIcon
            textIcon = holder.extraIcon

            transcribeIcon?.setImageResource(R.drawable.vd_library_list_item_transcribe)

        } else if (holder is MyLibraryFragment.GridItemHolder) {
            layout = holder.layout
            transcribeIcon = holder.transcribeIcon
            textIcon = holder.extraIcon

            transcribeIcon?.setImageResource(R.drawable.vd_library_grid_item_transcribe)
        }

        // Only materials whose extension is a known audio format can be transcribed
        val show = if (!isImage) {
            // Non-image materials must have an extension, because the !! throws on null.
            val extension = material.extension!!
            // The match ignores case, so an extension of "MP3" counts if any audio type's format
            // name is "mp3".
            val isAudio = AudioFormatTypes.audioTypes().any {
                extension.equals(AudioFormatTypes.audioFormatName(it), ignoreCase = true)
            }

            isAudio
        } else false

        layout?.visibility = if (show) View.VISIBLE else View.GONE
        transcribeIcon?.visibility = if (show) View.VISIBLE else View.GONE
        // The text icon is hidden on every bind and is shown only by the StartCallback once a
        // submission starts.
        textIcon?.visibility = View.GONE

        // The listener keeps the holder and both icons so that a click can update this same row.
        layout?.setOnClickListener(TranscribeClickListener(fragment, material, textIcon, holder, transcribeIcon))
    }

    /**
     * Expects an Activity, a Material and an optional StartCallback. It returns at once when
     * ToastUtils2.isRapidClickWithin(500L) reports true.
     */
    fun startTranscribe(vararg arguments: Any?) {
        if (ToastUtils2.isRapidClickWithin(500L)) return
        if (arguments.isEmpty()) return

        val activity = arguments[0] as Activity
        val material = arguments[1] as Material

        var callback: StartCallback? = null
        if (arguments.size > 2) {
            callback = arguments[2] as StartCallback?
        }

        // On success the caller's activity and material go to handleResponse. On error,
        // OfflineException leads to stopPlayback and any other error to pausePlayback.
        val resultCallback = object : ResponseCallback {
            override fun onSuccess(response: CommonResponse?) {
                handleResponse(activity, response, material)
            }

            override fun onError(error: Exception) {
                if (error is OfflineException) {
                    view?.stopPlayback()
                } else {
                    view?.pausePlayback()
                }
            }
        }

        // When the network is unreachable, no request is made and onError is called directly,
        // which ends in stopPlayback.
        if (ScreenUtils.isNetworkUnreachable(Evernote.getAppContext())) {
            resultCallback.onError(OfflineException())

        } else if (material.syncState != SyncState.SUCCESS.id) {
            view?.seekTo(fragmentMy.getString(R.string.toast_sync_material))
        } else {
            // The dialog uses the fragment's activity, while the activity argument is used only by
            // handleResponse.
            val activity = fragmentMy.requireActivity()
            @Suppress("UNUSED_VARIABLE") val audioLength = material.audioLength
            // The runnable calls the StartCallback before it sends the request, so the row shows
            // progress whether it runs now or through the dialog.
            val submitRunnable: Runnable = SubmitRunnable(this, callback, material, resultCallback)

            // The flag defaults to false, which submits immediately; when it is true, the
            // submission is handed to the confirm dialog instead.
            val configValue = ConfigurationManager.getInstance().getConfig("show_submit_audio_transcriptions_popup", false)

            if (configValue) {
                val dialog = DialogHelper.createConfirmDialog(
                        activity,
                        activity.getString(R.string.dialog_submit_transcriptions_title),
                        activity.getString(R.string.dialog_submit_transcriptions_msg),
                        activity.getString(R.string.dialog_submit_transcriptions_btn_ok),
                        activity.getString(R.string.dialog_submit_transcriptions_btn_no),
                        null, submitRunnable, null)

                dialog.show()

            } else {
                submitRunnable.run()
            }
        }
    }

    /**
     * Each bound row gets its own listener, which starts transcription and updates that row's
     * icons when the submission starts.
     */
    private inner class TranscribeClickListener(private val fragment: Fragment,
                                                private val material: Material,
                                                private val textIcon: ImageView?,
                                                private val holder: RecyclerView.ViewHolder,
                                                private val transcribeIcon: ImageView?) : View.OnClickListener {

        override fun onClick(view: View) {
            // Launching in the fragment's lifecycleScope ties the work to the fragment, and a null
            // activity (fragment detached) skips everything.
            fragment.lifecycleScope.launch {
                val activity = fragment.activity
                activity?.apply {
                    TranscribeTracking.track("asr_audio", "audio", material.materialId)

                    startTranscribe(this, material, object : StartCallback {
                        override fun onStart() {
                            textIcon?.visibility = View.VISIBLE

                            if (holder is MyLibraryFragment.ListItemHolder) {
                                // The "_text" drawable variant replaces the transcribe icon once a
                                // submission has started.
                                transcribeIcon?.setImageResource(R.drawable.vd_library_list_item_transcribe_text)

                            } else if (holder is MyLibraryFragment.GridItemHolder) {
                                transcribeIcon?.setImageResource(R.drawable.vd_library_grid_item_transcribe_text)
                            }

                            // Spins the text icon around its centre from 0 to 360 degrees every
                            // 1500 ms and repeats without end.
                            textIcon?.let { imageView ->
                                val rotateAnimation = RotateAnimation(
                                        0f, 360f,
                                        Animation.RELATIVE_TO_SELF, 0.5f,
                                        Animation.RELATIVE_TO_SELF, 0.5f)
                                rotateAnimation.fillAfter = true
                                rotateAnimation.duration = 1500
                                rotateAnimation.repeatCount = Animation.INFINITE
                                rotateAnimation.interpolator = AccelerateDecelerateInterpolator()

                                imageView.startAnimation(rotateAnimation)
                            }
                        }
                    })
                }
            }
        }
    }
}

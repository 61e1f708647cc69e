/*
 * Shows a tutorial prompt on a target view that invites the user to try transcription. Two
 * preferences gate it: a display count and the time of the last display. showPrompt reads both,
 * builds and shows the prompt, and tracks the entry. The count and time change only in
 * onHidePromptComplete, so a prompt that never finishes hiding does not count toward the limit.
 */
package com.obnevio.audiotranscribe.controller

import android.app.Activity
import android.view.MotionEvent
import android.view.View
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import com.evernote.Evernote
import com.obnevio.eldaren.R
import com.obnevio.utils.PreferenceUtils
import logging.Logger2 as Logger
import model.MaterialType
import prompt.TutorialPrompt
import tracking.TranscribeTracking

object TranscribePromptHelper {
    fun showPrompt(activity: Activity, target: View, from: String?) {

        // Shown at most three times, and not again within a day of the last time
        val context = Evernote.getAppContext()
        var show = false
        if (PreferenceUtils.getInt(context, "show_audio_transcription_prompt_number", 0) < 3) {
            val lastShown = PreferenceUtils.getLong(Evernote.getAppContext(), "show_audio_transcription_prompt_time", 0L)
            val currentTimeMillis = System.currentTimeMillis()
            // A zero last-shown time means the prompt has never been recorded as shown. For
            // example, if lastShown is 1,000 and now is 86,401,001, the gap of 86,400,001 ms is
            // more than 86,400,000, so the prompt shows.
            if (lastShown == 0L || currentTimeMillis == 0L || currentTimeMillis - lastShown > 86400000L) {
                show = true
            }
        }
        if (!show) {
            return
        }

        val skittlePrompt = TutorialPrompt.SkittlePromptBuilder(activity)

        skittlePrompt.setTarget(target)
        skittlePrompt.setFocalRadius(R.dimen.redesign_text_note_focal_radius)
        skittlePrompt.setCircleColor(R.color.new_evernote_green)
        skittlePrompt.setTextColor(R.color.yxcommon_day_ffffff)
        skittlePrompt.setTextSize(R.dimen.size_14_sp)
        skittlePrompt.setText(R.string.try_real_time_transcriptions)
        skittlePrompt.setInterpolator(FastOutSlowInInterpolator())
        skittlePrompt.setWidth(R.dimen.redesign_main_prompt_voice_transcription_width)
        skittlePrompt.setListener(object : TutorialPrompt.CollectPromptCallback {
            override fun onHidePrompt(event: MotionEvent?, wasExplicit: Boolean) {
                if (Logger.isLoggable(4, null)) {
                    Logger.log(4, null, null, "showAudioTranscribePrompt onHidePrompt " + wasExplicit)
                }
            }

            override fun onHidePromptComplete() {
                val count = PreferenceUtils.getInt(Evernote.getAppContext(), "show_audio_transcription_prompt_number", 0)
                PreferenceUtils.putInt(Evernote.getAppContext(), "show_audio_transcription_prompt_number", count + 1)
                // The count is read before the increment, so the time is stored on the first three
                // completions; a stored count of 2 becomes 3 and blocks every later showPrompt.
                if (count < 3) {
                    PreferenceUtils.putLong(Evernote.getAppContext(), "show_audio_transcription_prompt_time", System.currentTimeMillis())
                }

                if (Logger.isLoggable(4, null)) {
                    Logger.log(4, null, null, "showAudioTranscribePrompt onHidePromptComplete")
                }
            }
        })
        skittlePrompt.show()
        // The entry is tracked as soon as the prompt is shown, whatever the user does with it.
        TranscribeTracking.trackEntry(MaterialType.AUDIO_SUPER_NOTE.value, "new_user_asr_guide", from)
    }
}

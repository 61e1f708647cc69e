package com.evernote.ui.skittles

import android.app.Activity
import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.annotation.StringRes

/**
 * A first-launch tutorial prompt over the whole screen: it says which quick-note button to try
 * (the text given) and the step ("1/3"). A tap on it hides it as dismissed; the host hides it as done or cancelled with
 * dismiss.
 */
class SkittleTutorialPrompt private constructor(
        private val activity: Activity,
        step: Int,
        stepCount: Int,
        @StringRes textRes: Int
) {

    /** Told once when the prompt goes away. */
    interface HidePromptListener {
        fun onHide(demoCanceled: Boolean, completed: Boolean)
    }

    private val overlay = FrameLayout(activity)
    private var listener: HidePromptListener? = null
    private var shown = false

    init {
        overlay.setBackgroundColor(Color.argb(0x99, 0, 0, 0))
        overlay.isClickable = true
        overlay.setOnClickListener { dismiss(false, false) }
        val text = TextView(activity)
        text.setTextColor(Color.WHITE)
        text.gravity = Gravity.CENTER
        text.text = "$step/$stepCount  ${activity.getString(textRes)}"
        val padding = (16 * activity.resources.displayMetrics.density).toInt()
        text.setPadding(padding, padding, padding, padding)
        overlay.addView(text, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
    }

    fun setOnHidePromptListener(listener: HidePromptListener?) {
        this.listener = listener
    }

    /** Removes the prompt and tells the listener how it ended; later calls do nothing. */
    fun dismiss(demoCanceled: Boolean, completed: Boolean) {
        if (!shown) return
        shown = false
        overlay.animate().cancel()
        (overlay.parent as? ViewGroup)?.removeView(overlay)
        listener?.onHide(demoCanceled, completed)
    }

    private fun show(delayMs: Long, fade: Boolean) {
        val decor = activity.window?.decorView as? ViewGroup ?: return
        shown = true
        decor.addView(overlay, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        if (fade) {
            overlay.alpha = 0f
            overlay.animate().alpha(1f).setStartDelay(delayMs).setDuration(200L).start()
        }
    }

    companion object {
        /** Shows the prompt at once, fading in when animate is true. */
        @JvmStatic
        fun showPrompt(activity: Activity, type: NoteButtonType, step: Int, stepCount: Int, animate: Boolean,
                       @StringRes textRes: Int): SkittleTutorialPrompt {
            val prompt = SkittleTutorialPrompt(activity, step, stepCount, textRes)
            prompt.show(0L, animate)
            return prompt
        }

        /**
         * Shows the prompt fading in after inAnimationDelay ms. A restarted step only gets a shorter
         * delay, which the caller passes; flag is not used.
         */
        @JvmStatic
        fun showPromptDelayed(activity: Activity, type: NoteButtonType, step: Int, stepCount: Int, restarted: Boolean,
                              @StringRes textRes: Int, inAnimationDelay: Long, flag: Boolean): SkittleTutorialPrompt {
            val prompt = SkittleTutorialPrompt(activity, step, stepCount, textRes)
            prompt.show(inAnimationDelay, true)
            return prompt
        }
    }
}

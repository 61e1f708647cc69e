/*
 * Shows a centered, cancellable dialog with a close icon, a disclaimer checkbox, an action button
 * and disclaimer text whose link titles are colored and clickable. The listener classes hold the
 * dialog and reach its optional callback through its public fields. The checkbox controls whether
 * the button is enabled, the button and the close icon dismiss the dialog, and the link spans call
 * the callback's onStart. onCreate records event 1 with the callback once the views are wired.
 */
package app.dialog

import android.app.Activity
import android.app.AlertDialog
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import com.obnevio.eldaren.R
import rpc.ApiCallback

class AiStartDialog(private val activity: Activity, themeResId: Int, callback: ApiCallback?) : AlertDialog(activity, themeResId)
{

    /**
     * Set in onCreate and read by DisclaimerCheckListener. It stays null before onCreate or if the
     * layout lacks the view.
     */
    internal var experienceButton: Button? = null
        private set

    val callback: ApiCallback? = callback

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_dialog_ai_start)

        // The window is centered and sized to wrap its content. This is skipped if the dialog has
        // no window.
        window?.let {
           it.setGravity(Gravity.CENTER)
           val layoutParams = it.attributes
           layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT
           layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
           it.attributes = layoutParams
        }

        setCanceledOnTouchOutside(true)
        setCancelable(true)

        val closeSign = findViewById<AppCompatImageView>(R.id.pdf_ai_close)
        closeSign?.setOnClickListener(CloseClickListener(this))


        val disclaimerCheckBox = findViewById<AppCompatCheckBox>(R.id.disclaimer_cb)
        disclaimerCheckBox?.setOnCheckedChangeListener(DisclaimerCheckListener(this))

        experienceButton = findViewById(R.id.pdf_ai_experience)
        experienceButton?.setOnClickListener(ExperienceClickListener(this))

        val disclaimerText = findViewById<TextView>(R.id.disclaimer_tv)

        val spanBuilder = SpannableStringBuilder()
        spanBuilder.append(context.resources.getString(R.string.amsc_pdf_ai_experience_protocol))
        // Both literal link titles are searched for in the loaded text, and indexOf yields -1 when
        // a title is absent.
        val chineseStartIndex = spanBuilder.indexOf("《印象AI用户协议》", 0, false)
        val englishStartIndex = spanBuilder.indexOf("印象AI Terms of Service", 0, false)

        val colorSpan = ForegroundColorSpan(ContextCompat.getColor(activity.applicationContext, R.color.c_6765fb))

        // Each title found gets a LinkSpan, whose click calls callback.onStart, and the shared
        // color span.
        if (chineseStartIndex > 0) {
            val click = LinkSpan(this@AiStartDialog)
            spanBuilder.setSpan(click, chineseStartIndex, chineseStartIndex + "《印象AI用户协议》".length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            spanBuilder.setSpan(colorSpan, chineseStartIndex, chineseStartIndex + "《印象AI用户协议》".length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        if (englishStartIndex > 0) {
            val click = LinkSpan(this@AiStartDialog)
            spanBuilder.setSpan(click, englishStartIndex, englishStartIndex + "印象AI Terms of Service".length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            spanBuilder.setSpan(colorSpan, englishStartIndex, englishStartIndex + "印象AI Terms of Service".length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        disclaimerText?.setTextColor(ContextCompat.getColor(activity.applicationContext, R.color.c_4b4b4b))
        disclaimerText?.text = spanBuilder
        // LinkMovementMethod routes touches on the text to the click spans, so without it the
        // links would not react.
        disclaimerText?.movementMethod = LinkMovementMethod.getInstance()

        callback?.recordEvent(1)
    }
}

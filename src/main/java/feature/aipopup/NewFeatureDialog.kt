/*
 * Shows a centered, wrap-content dialog whose text is a bold title line followed by a description.
 * Its "got it" view closes it through DismissClickListener, and touching outside does not.
 * showIfNeeded opens the dialog only while the "show_new_feature_1" preference is false. onCreate
 * sets that flag to true as soon as the dialog is built, so later showIfNeeded calls only log.
 */
package feature.aipopup

import app.util.AppUtils
import android.app.Activity
import android.app.AlertDialog
import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.Gravity
import android.view.WindowManager
import android.widget.TextView
import com.evernote.Evernote
import com.obnevio.eldaren.R
import com.obnevio.utils.PrefUtil

class NewFeatureDialog(activity: Activity) :
    AlertDialog(activity, R.style.amsc_free_trial_Dialog) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_dialog_ai_pop)
        window?.apply {
            setGravity(Gravity.CENTER)
            // The size is written into the window's attributes and then assigned back, because the
            // window applies a changed layout only when its attributes are set.
            val layoutParams = attributes
            layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
            attributes = layoutParams
        }
        setCanceledOnTouchOutside(false)
        // The flag is stored when the dialog is created, not when the button is pressed, so the
        // dialog counts as seen even if the user never taps it.
        PrefUtil.putBoolean(Evernote.getAppContext(), "show_new_feature_1", true)
        findViewById<TextView>(R.id.tv_got_it).setOnClickListener(DismissClickListener(this))
        // 设置内容文案
        val newFeatureTitle = context.getString(R.string.eldaren_new_feature_title)
        val newFeatureDesc = context.getString(R.string.eldaren_new_feature_content)
        // The title is appended first so that it starts at index 0. For example, a 5-character
        // title takes indices 0 to 4, the newline sits at 5, and the description starts at 6.
        val spannableString = SpannableStringBuilder()
        spannableString.apply {
            append(newFeatureTitle).append('\n')
            append(newFeatureDesc)
            // The title stands on its own line, and the bold span runs from 0 to the title length
            // and covers only the title. INCLUSIVE_EXCLUSIVE also makes text inserted at the start
            // bold.
            setSpan(
                StyleSpan(Typeface.BOLD), 0, newFeatureTitle.length,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
        }
        findViewById<TextView>(R.id.tv_desc).apply { text = spannableString }


    }

    companion object {
        @JvmStatic
        fun showIfNeeded(activity: Activity) {
            // A missing preference reads as false, so on first run the dialog is shown.
            val show = !PrefUtil.getBoolean(Evernote.getAppContext(), "show_new_feature_1", false)
            if (show) {
                NewFeatureDialog(activity).show()
            } else {
                AppUtils.logInfo("已显示pdf AI 提示弹框")
            }
        }
    }
}

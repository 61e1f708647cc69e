package guide

import android.app.Activity
import android.view.View
import com.evernote.PreferenceHelper
import com.obnevio.eldaren.R
import prompt.TutorialPrompt

/** One-time guide bubbles: the guide named [key] points at its view once, then never again. */
object GuideHelper {

    private const val PREF_PREFIX = "guide_shown_"

    /**
     * Shows the guide [key] (its text is the string resource of that name) at [anchor], unless it
     * was shown before or the anchor is missing; [onDismiss] hears when the bubble goes away.
     */
    @JvmStatic
    fun showGuide(anchor: View?, activity: Activity, key: String, onDismiss: TutorialPrompt.DismissCallback?) {
        val prefs = PreferenceHelper.getPackagePreferences(activity)
        if (anchor == null || activity.isFinishing || prefs.getBoolean(PREF_PREFIX + key, false)) {
            return
        }
        val textId = activity.resources.getIdentifier(key, "string", activity.packageName)
        if (textId == 0) {
            return
        }
        val builder = TutorialPrompt.SkittlePromptBuilder(activity)
        builder.setBackgroundColor(R.color.new_evernote_green)
        builder.setTextColor(R.color.white)
        builder.setText(textId)
        builder.setTarget(anchor)
        builder.setDismissCallback(onDismiss)
        if (builder.show() != null) {
            prefs.edit().putBoolean(PREF_PREFIX + key, true).apply()
        }
    }
}

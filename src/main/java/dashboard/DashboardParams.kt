package dashboard

import android.content.Context
import com.evernote.Pref
import java.util.Locale

/** How the workspaces dashboard page is shown: in the dark theme or not, and in which language. */
class DashboardParams(val darkTheme: Boolean, val locale: String) {

    companion object {
        /** The app's current theme setting and the language of [context]. */
        @JvmStatic
        fun from(context: Context): DashboardParams {
            val locale: Locale = context.resources.configuration.locale ?: Locale.getDefault()
            return DashboardParams(Pref.USE_DARK_THEME.value(), locale.toLanguageTag())
        }
    }
}

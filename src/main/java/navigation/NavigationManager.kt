package navigation

import android.content.Context
import android.content.Intent
import com.obnevio.eldaren.activity.EldarenMainActivity

/** Intents that open the app's main places. */
object NavigationManager {

    /** Opens the list of all notes (note list filter 8, a primary "all notes" filter) in the main screen. */
    @JvmStatic
    fun getLaunchAllNotesIntent(context: Context?): Intent {
        val intent = Intent()
        if (context != null) {
            intent.setClass(context, EldarenMainActivity::class.java)
        }
        intent.putExtra("FILTER_BY", 8)
        return intent
    }
}

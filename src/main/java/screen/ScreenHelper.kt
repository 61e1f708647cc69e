package screen

import android.app.Activity
import padland.PadLandUtil

/** Screen-layout questions the note editor asks. */
object ScreenHelper {

    /**
     * Whether the editor may enter edit mode in place on [activity]'s screen: not in the tablet
     * landscape two-pane layout, where an edit is handed to another screen (chosen reading, as the
     * editor's interceptEdit does).
     */
    fun isEditModeSupported(activity: Activity): Boolean = !PadLandUtil.isPadLandscape(activity)
}

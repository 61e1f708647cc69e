package util

import android.os.Bundle
import com.evernote.ui.EvernoteFragment

/** Builds the fragment of the notebook stack screen. */
object DialogWindowUtil {

    /**
     * The notebook list, which shows the notebooks grouped in their stacks; [args] carry the
     * account. The launching intent reaches it later through setPendingIntent.
     */
    @JvmStatic
    fun newFragment(args: Bundle): EvernoteFragment = dialog.DialogWindowUtil.toEvernoteFragment(args)
}

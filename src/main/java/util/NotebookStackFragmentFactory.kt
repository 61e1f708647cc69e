package util

import android.os.Bundle
import com.evernote.ui.EvernoteFragment

/** Builds the fragment of the notebook stack screen. */
object NotebookStackFragmentFactory {

    /**
     * The notebook list, which shows the notebooks grouped in their stacks; [args] carry the
     * account. The launching intent reaches it later through setPendingIntent.
     */
    @JvmStatic
    fun newFragment(args: Bundle): EvernoteFragment = dialog.NotebookFragmentFactory.toEvernoteFragment(args)
}

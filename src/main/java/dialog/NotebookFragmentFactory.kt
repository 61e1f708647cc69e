package dialog

import android.os.Bundle
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.notebook.NotebookFragment

/** Builds the notebook list fragment of the notebook screen. */
object NotebookFragmentFactory {

    /** A [NotebookFragment] whose arguments are [args] (the account filled in by the caller). */
    @JvmStatic
    fun toEvernoteFragment(args: Bundle): EvernoteFragment {
        val fragment = NotebookFragment()
        fragment.arguments = args
        return fragment
    }
}

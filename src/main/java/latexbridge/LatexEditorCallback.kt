package latexbridge

import com.evernote.android.ce.event.LatexEvent

/** Hears the formula editor page: when it is ready for its setup, and each event it sends. */
interface LatexEditorCallback {

    /** The page is loaded: send it its setup and content. Runs on the main thread. */
    fun injectSetupScript()

    /** An event of the page, such as whether the formula parses or the formula to insert. */
    fun onLatexEvent(event: LatexEvent)
}

package noteurl

import android.net.Uri
import space.NoteAccessHelper

/** Recognises links to notes, in the app's form or the web form. */
object NoteUrlUtils {
    @JvmStatic
    fun isNoteUrl(uri: Uri?): Boolean = NoteAccessHelper.isNoteLink(uri) || NoteAccessHelper.isNoteUri(uri)
}

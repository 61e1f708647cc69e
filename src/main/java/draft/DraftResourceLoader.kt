package draft

import android.content.Context
import com.evernote.note.composer.draft.DraftResource
import com.evernote.note.composer.draft.NoteDraft
import java.io.IOException

/** Lists the attachments of an open note's draft. */
class DraftResourceLoader(context: Context, private val draft: NoteDraft) {

    @Throws(IOException::class)
    fun listResources(): List<DraftResource>? = draft.getResources(false)
}

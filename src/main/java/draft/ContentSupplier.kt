package draft

import com.evernote.note.composer.draft.DraftResource
import com.evernote.note.composer.draft.NoteMetaInfo
import java.io.IOException

/**
 * A [DraftInterface] for saves that supply a finished note: no extras, no forced save, ENML
 * content and nothing to release unless a subclass says otherwise.
 */
abstract class ContentSupplier : DraftInterface {

    @Throws(IOException::class)
    override fun getContentType(): String? = null

    override fun getResources(): List<DraftResource>? = null

    override fun getTags(): List<String>? = null

    override fun applyExtras(metaInfo: NoteMetaInfo) {
    }

    override fun setForceSave(newNote: Boolean) {
    }

    override fun onSaveFinish2(errorMessage: String?, guid: String?, isBusinessNotebook: Boolean) {
    }

    override fun close() {
    }
}

/*
 * Runs as an Rx action that copies the editor's current content into two shared holders: the ENML
 * string into enmlRef and the inline resource list into resourcesRef.
 */
package com.evernote.ui.note.history

import com.evernote.note.composer.draft.DraftResource
import kotlin.jvm.internal.Ref
import io.reactivex.functions.Action

internal class EditorContentCapture(
    private val fragment: VersionDetailFragment,
    private val enmlRef: Ref.ObjectRef<String>,
    private val resourcesRef: Ref.ObjectRef<ArrayList<DraftResource>>
) : Action {

    override fun run() {
        enmlRef.element = VersionDetailFragment.getEditTextContent(fragment).getContent(false).enml
        // The cast requires getInlineResources to return an ArrayList, because
        // RestoreVersionAction later puts this list into an Intent as a Serializable extra.
        resourcesRef.element =
            VersionDetailFragment.getEditTextContent(fragment).getInlineResources() as ArrayList<DraftResource>
    }
}

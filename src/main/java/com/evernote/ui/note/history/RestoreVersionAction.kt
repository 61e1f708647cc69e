/*
 * Finishes restoring a version once the captured content is ready. It closes the progress dialog
 * and checks the captured ENML and resources. It then stamps the fragment's NoteVersion with a
 * JSON description marking a revert from that version's timestamp, and returns the ENML, version
 * and resources to the calling activity as an OK result. The holders are only read here, so
 * something such as EditorContentCapture must fill them before this runs.
 */
package com.evernote.ui.note.history

import android.app.Activity
import android.content.Intent
import com.evernote.note.composer.draft.DraftResource
import com.evernote.ui.note.bean.NoteVersion
import com.google.gson.Gson
import kotlin.jvm.internal.Ref
import logging.Logger2 as Logger
import io.reactivex.functions.Action

internal class RestoreVersionAction(
    private val fragment: VersionDetailFragment,
    private val enmlRef: Ref.ObjectRef<String>,
    private val resourcesRef: Ref.ObjectRef<ArrayList<DraftResource>>
) : Action {

    override fun run() {
        fragment.hideProgressDialog()
        if (Logger.recover.isLoggable(3, null)) {
            Logger.recover.log(3, null, null, "#######! restoreVersion subscribe")
        }
        // If either check returns true, the method returns here with no result set, and the
        // activity stays open.
        if (VersionDetailFragment.isInvalidContent(fragment, enmlRef.element, resourcesRef.element)) {
            return
        }

        if (VersionDetailFragment.hasInvalidResources(fragment, enmlRef.element, resourcesRef.element)) {
            return
        }

        VersionDetailFragment.prepareSave(fragment)

        val desc = NoteVersion.Desc()
        desc.setTs(VersionDetailFragment.getNoteVersion(fragment).getTs())
        desc.setType("RevertFrom")

        // This JSON is the desc string that HistoryListAdapter parses to show the "recover from"
        // time on a version row.
        val descValue = Gson().toJson(desc)
        VersionDetailFragment.getNoteVersion(fragment).setDesc(descValue)

        // These three extra keys are the ones HistoryListActivity reads when it handles request
        // code 2.
        val intent = Intent()
        intent.putExtra("ENML_CONTENT", enmlRef.element)
        intent.putExtra("NOTE_VERSION", VersionDetailFragment.getNoteVersion(fragment))
        intent.putExtra("RESOURCES_LIST", resourcesRef.element)
        fragment.mActivity.setResult(Activity.RESULT_OK, intent)
        fragment.mActivity.finish()
    }
}

/*
 * Handles the value emitted after the resources are fetched. It shows saving progress, checks the
 * captured ENML and resources, and prepares the fragment for saving. It then creates a note
 * through NoteCreator from the title header text, the ENML and the resources, and a
 * SaveNoteCallback reports success. If the fragment has a note GUID, it first starts a space-note
 * update keyed by tempGuid and the notebook GUID.
 */
package com.evernote.ui.note.history

import android.text.TextUtils
import com.evernote.util.ServiceLocator
import space.SpaceNoteHelper
import spacenote.SpaceNoteParams
import logging.Logger2 as Logger
import kotlin.jvm.internal.Ref
import ui.upgrade.NoteCreator
import io.reactivex.functions.Consumer
import com.evernote.note.composer.draft.DraftResource

internal class SaveNoteConsumer(
    val fragment: VersionDetailFragment,
    private val enmlRef: Ref.ObjectRef<String>,
    private val resourcesRef: Ref.ObjectRef<List<DraftResource>>,
    private val tempGuid: String
) : Consumer<Boolean> {

    /**
     * aBoolean is never read; the call itself is the signal that the holders are filled.
     */
    override fun accept(aBoolean: Boolean?) {
        VersionDetailFragment.showSavingProgress(fragment)

        // If either check returns true, the save stops before prepareSave runs and before any note
        // is created.
        if (VersionDetailFragment.isInvalidContent(fragment, enmlRef.element, resourcesRef.element)) {
            return
        }
        if (VersionDetailFragment.hasInvalidResources(fragment, enmlRef.element, resourcesRef.element)) {
            return
        }
        VersionDetailFragment.prepareSave(fragment)
        if (Logger.recover.isLoggable(3, null)) {
            Logger.recover.log(
                3, null, null,
                "##### VersionDetailFragment saveNote onCreateFinished!! ${VersionDetailFragment.getNoteGuid(fragment)}"
            )
        }
        // The update runs on the io scheduler and is not awaited. NoteCreator.start below begins
        // without waiting for it to finish.
        if (!TextUtils.isEmpty(VersionDetailFragment.getNoteGuid(fragment))) {
            SpaceNoteHelper()
                .updateSpaceNote(
                    SpaceNoteParams(
                        tempGuid, VersionDetailFragment.getNotebookGuid(fragment),
                        VersionDetailFragment.getNoteGuid(fragment),
                        false, 0, true
                    )
                )
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe()
        }
        // The source GUID comes from the display title and from whether the note is linked.
        val forChannel =
            ServiceLocator.accountManager().getAccount().noteHelper()
                .getSourceGuid(fragment.getDisplayTitle(), fragment.isLinked)
        val builder = NoteCreator()
        builder.start(
            VersionDetailFragment.getTitleHeader(fragment).text.toString(),
            forChannel,
            tempGuid,
            VersionDetailFragment.getNoteGuid(fragment),
            enmlRef.element,
            resourcesRef.element,
            SaveNoteCallback(this)
        )
    }
}

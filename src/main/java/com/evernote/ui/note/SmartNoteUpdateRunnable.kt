/*
 * Checks whether the open note changed on the server and starts a refresh when it did. It stops
 * for a note without a guid, for one whose content class equals NoteType.SKIPPED, or when updates
 * are blocked. For a note that is not dirty, while dialog 25 is not showing, it fetches the server
 * copy and compares update sequence numbers. Equal numbers call onNoteUpToDate directly, while
 * unequal ones compare content hashes and post SmartNoteUpdateSameContentRunnable to mHandler. Any
 * Throwable is logged and, when showOnFailure is set, a reload is posted.
 */
package com.evernote.ui.note

import android.text.TextUtils
import remote.NoteFetcher
import share.NoteType
import java.util.Arrays

class SmartNoteUpdateRunnable(val fragment:SingleNoteFragment, val showOnFailure:Boolean):Runnable{
    override fun run() {
        try {
            if (fragment.getNoteGuid() == null||TextUtils.equals(fragment.account.noteHelper().getContentClass(fragment.getNoteGuid(),fragment.mIsLinked), NoteType.SKIPPED.value)||fragment.isUpdateBlocked()){
                return
            }
            // A dirty note, or an open dialog 25, skips the fetch so local edits and that dialog
            // are left alone.
            if (!fragment.account.noteHelper().isNoteDirty(fragment.getNoteGuid(),fragment.mIsLinked)&&!fragment.isDialogShowing(25)){
                val netInfo = NoteFetcher.getInstance().fetchNote(fragment.account,fragment.getNoteGuid())

                val localUsn = fragment.account.noteHelper().getUpdateSequenceNum(fragment.getNoteGuid(),fragment.mIsLinked)
                if (netInfo.updateSequenceNum == localUsn){
                    fragment.onNoteUpToDate()
                }else{
                    // True when the server content hash equals the fragment's, so a changed USN
                    // with equal content gets only the lighter info refresh in
                    // SmartNoteUpdateSameContentRunnable.
                    val needHash = Arrays.equals(netInfo.contentHash,fragment.getContentHash())
                    SingleNoteFragment.LOGGER.info("smartNoteUpdate: refresh, server usn =" + netInfo.updateSequenceNum + " currentUsn = " + localUsn + " bSameContent=" + needHash, null);

                    fragment.mHandler.post(SmartNoteUpdateSameContentRunnable(this,needHash))
                }
            }

        }catch (e:Throwable){
            SingleNoteFragment.LOGGER.error("smartNoteUpdate: fail", e);
            // Errors from the fetch or the helper lookups end here as well; without showOnFailure
            // they are only logged.
            if (showOnFailure){
                fragment.mHandler.post(SmartNoteUpdateFailureRunnable(this))

            }
        }
    }


}

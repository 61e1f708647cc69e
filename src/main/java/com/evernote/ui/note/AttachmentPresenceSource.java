/*
 * Emits one Boolean saying whether the fragment's note holds at least one attachment of a counted
 * type. On subscribe, it has the fragment fill two fresh lists, scans only the attachment list,
 * and calls onNext once without calling onComplete. Each subscription repeats the collection, so
 * the result reflects the note at subscribe time.
 */
package com.evernote.ui.note;

import com.evernote.note.composer.Attachment;
import com.evernote.ui.helper.SelectionHelper;

import java.util.ArrayList;

class AttachmentPresenceSource implements io.reactivex.ObservableOnSubscribe<Boolean> {
    final CeNoteFragment fragment;

    AttachmentPresenceSource(CeNoteFragment ceNoteFragment) {
        this.fragment = ceNoteFragment;
    }

    @Override
    public void subscribe(io.reactivex.ObservableEmitter<Boolean> observableEmitter) throws Exception {
        ArrayList<Attachment> arrayList = new ArrayList<>();
        ArrayList<SelectionHelper.Item> arrayList2 = new ArrayList<>();
        // The second list of selection items is filled but not read here; only the attachment list
        // decides the result.
        this.fragment.collectAttachments(arrayList, arrayList2);
        boolean hasAttachment = false;
        // Any attachment with a type from 0 to 12 counts.
        for (Attachment attachment : arrayList) {
            // Null entries are skipped rather than failing the scan. For example, a list of null
            // and a type-4 attachment emits true, and a single null emits false.
            if (attachment != null) {
                int type = attachment.mType;
                if (type >= 0 && type <= 12) {
                    hasAttachment = true;
                }
            }
        }
        // Only onNext is called, with no onComplete.
        observableEmitter.onNext(hasAttachment);
    }
}

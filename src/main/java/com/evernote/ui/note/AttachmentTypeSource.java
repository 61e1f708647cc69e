/*
 * Emits one Boolean saying whether any of the fragment's attachments has a type treated as a file.
 * The fragment fills fresh lists on every subscribe. The types are then checked one by one and the
 * flag is sent with a single onNext, without onComplete.
 */
package com.evernote.ui.note;

import com.evernote.note.composer.Attachment;
import com.evernote.ui.helper.SelectionHelper;

import java.util.ArrayList;

class AttachmentTypeSource implements io.reactivex.ObservableOnSubscribe<Boolean> {
    final SingleNoteFragment fragment;

    AttachmentTypeSource(SingleNoteFragment singleNoteFragment) {
        this.fragment = singleNoteFragment;
    }

    @Override
    public void subscribe(io.reactivex.ObservableEmitter<Boolean> observableEmitter) throws Exception {
        ArrayList<Attachment> arrayList = new ArrayList<>();
        ArrayList<SelectionHelper.Item> arrayList2 = new ArrayList<>();
        this.fragment.collectAttachments(arrayList, arrayList2);
        boolean hasFile = false;
        // Types 0, 2, 3 and 5 to 12 count as file attachments.
        for (int i = 0; i < arrayList.size(); i++) {
            // Entries are read without a null check, so the list is expected to hold no null
            // attachments.
            int type = arrayList.get(i).mType;
            // Types 0, 2 and 3 bypass the switch and fall straight to setting the flag.
            if (type != 0 && type != 2 && type != 3) {
                switch (type) {
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                    case 11:
                    case 12:
                        break;
                    default:
                        // Any other type, such as 1, 4, 13 or a negative value, skips to the next
                        // attachment. A list of types 1 and 4 therefore emits false, and adding a
                        // type-9 item makes it true.
                        continue;
                }
            }
            hasFile = true;
        }
        // Emitted once after the whole list is scanned, even though the answer could already be
        // known earlier.
        observableEmitter.onNext(Boolean.valueOf(hasFile));
    }
}

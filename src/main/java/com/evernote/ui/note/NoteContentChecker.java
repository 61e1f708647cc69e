/*
 * Checks in a Single whether the fragment's note has stored content. The guid must be non-empty
 * and the stored content length must be positive. The stored note text is then parsed as JSON with
 * Gson and re-serialized, and the emitted value is whether that text is non-empty. Every other
 * path ends in an error with no message.
 */
package com.evernote.ui.note;

import android.text.TextUtils;

import com.evernote.util.ServiceLocator;

import com.google.gson.JsonParser;

import java.io.Reader;
import java.io.StringReader;

class NoteContentChecker implements io.reactivex.SingleOnSubscribe<Boolean> {
    final CeNoteFragment fragment;

    NoteContentChecker(CeNoteFragment ceNoteFragment) {
        this.fragment = ceNoteFragment;
    }

    // Emits whether the stored content of the note is non-empty.
    @Override
    public void subscribe(io.reactivex.SingleEmitter<Boolean> singleEmitter) throws Exception {
        String guid = this.fragment.getGuid();
        // A missing or empty guid signals an error instead of false, so subscribers must handle
        // onError.
        if (TextUtils.isEmpty(guid)) {
            singleEmitter.onError(new Throwable());
            return;
        }
        // The length check avoids reading and parsing the body when nothing is stored.
        if (this.fragment.getAccount().getHelperSet().getContentLength(guid, this.fragment.mIsLinked) > 0) {
            Reader reader = new StringReader(this.fragment.getAccount().getHelperSet().getNoteEnml(guid, this.fragment.mIsLinked));
            // A parse failure throws out of subscribe, which RxJava's Single.create delivers to
            // the subscriber as an error.
            singleEmitter.onSuccess(Boolean.valueOf(Boolean.valueOf(!TextUtils.isEmpty(new JsonParser().parse(reader).toString())).booleanValue()));
            return;
        }
        // A zero or negative length is reported the same way as a missing guid.
        singleEmitter.onError(new Throwable());
    }
}

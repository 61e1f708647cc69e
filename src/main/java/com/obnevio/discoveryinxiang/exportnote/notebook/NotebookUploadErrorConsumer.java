/*
 * Error handler for the guid update. On any error it calls deleteNote on the shared NoteDeleter
 * with the new notebook guid, whatever the error was.
 */
package com.obnevio.discoveryinxiang.exportnote.notebook;

import notedelete.NoteDeleter;
import io.reactivex.functions.Consumer;

class NotebookUploadErrorConsumer implements Consumer {
    final NoteDeleter listener;
    final String guid;

    NotebookUploadErrorConsumer(NoteDeleter noteDeleter, String guid) {
        this.listener = noteDeleter;
        this.guid = guid;
    }
    @Override
    public void accept(Object o) throws Exception {
        // RxJava passes a Throwable to error consumers, so this cast holds.
        Throwable throwable = ((Throwable) o);
        listener.deleteNote(guid);
    }
}

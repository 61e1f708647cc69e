/*
 * Success handler for the guid update. It receives the Integer code emitted by
 * SpecialNotebookUpdater. A value of 200 clears the account's stored reading-notebook guid. Any
 * other value calls deleteNote with the new guid.
 */
package com.obnevio.discoveryinxiang.exportnote.notebook;

import com.evernote.util.ServiceLocator;

import notedelete.NoteDeleter;
import io.reactivex.functions.Consumer;

class NotebookUploadResultConsumer implements Consumer {

    final NoteDeleter listener;
    final String guid;

    NotebookUploadResultConsumer(NoteDeleter noteDeleter, String guid) {
        this.listener = noteDeleter;
        this.guid = guid;
    }

    @Override
    public void accept(Object o) throws Exception {
        // The cast to Integer unboxes the value, so this compares numbers, not object identity.
        if(((Integer)o) == 200) {
            // 服务器更新成功后清空本地记录的读书笔记本 guid
            ServiceLocator.accountManager().getAccount().getAccountInfo().setReadingNotebookGuid("");
        } else {
            listener.deleteNote(guid);
        }
    }
}

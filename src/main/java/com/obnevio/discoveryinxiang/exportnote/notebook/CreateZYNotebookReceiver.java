/*
 * Listens for NOTEBOOK_UPLOADED broadcasts. It acts only when the old guid equals the account's
 * stored reading-notebook guid and a new guid is present. In that case the new guid is sent to the
 * server on the computation scheduler, and the result is handled on the main thread.
 * SpecialNotebookUpdater emits the server code. NotebookUploadResultConsumer clears the stored
 * guid on 200, and otherwise it or NotebookUploadErrorConsumer calls deleteNote with the new guid.
 */
package com.obnevio.discoveryinxiang.exportnote.notebook;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import com.evernote.util.ServiceLocator;
import com.evernote.util.StringUtils;
import io.reactivex.internal.operators.single.SingleCreate;
import notedelete.NoteDeleter;
import io.reactivex.plugins.RxJavaPlugins;
import app.rx.RxSchedulers;

/**
 * 笔记本上传完成后，若旧 guid 是本地记录的读书笔记本，则把新的 guid 更新到服务器
 */
public class CreateZYNotebookReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent is ignored.
        if(intent == null) {
            return;
        }
        if ("com.obnevio.action.NOTEBOOK_UPLOADED".equals(intent.getAction())) {

            String oldNotebookGuid = intent.getStringExtra("old_notebook_guid");
            final String notebookGuid = intent.getStringExtra("notebook_guid");
            // Read from the account info on each broadcast. Empty means no reading notebook is
            // recorded.
            String readingNoteGuid = ServiceLocator.accountManager().getAccount().getAccountInfo().getReadingNotebookGuid();
            if (!StringUtils.isEmptyText(oldNotebookGuid) && !TextUtils.isEmpty(readingNoteGuid)) {
                if (readingNoteGuid.equals(oldNotebookGuid) && !StringUtils.isEmptyText(notebookGuid)) {
                    final NoteDeleter listener = new NoteDeleter();

                    if (!TextUtils.isEmpty(notebookGuid)) {

                        // RxJavaPlugins.onAssembly around SingleCreate builds the same Single that
                        // Single.create would. The updater and both consumers share one
                        // NoteDeleter and the new guid. The returned Disposable is discarded, so
                        // nothing here cancels the request.
                        RxJavaPlugins.onAssembly(new SingleCreate<>(new SpecialNotebookUpdater(listener, notebookGuid)))
                                .subscribeOn(RxSchedulers.computationScheduler())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new NotebookUploadResultConsumer(listener, notebookGuid), new NotebookUploadErrorConsumer(listener, notebookGuid));

                    }
                }
            }

        }
    }
}

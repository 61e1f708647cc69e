/*
 * Exports a stored note by running a draft job whose content file is set up here. exportNote reads
 * the note's usn on an RxJava io thread, builds the job through createExportTask, runs it on that
 * thread, and reports the outcome to the ExportCallback on the main thread. The ContentSupplier
 * built in createExportTask gives the job its content file URI and a fixed conflict answer.
 */
package app.export;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.evernote.client.AbstractAccount;
import com.evernote.note.composer.draft.NoteDraftJob;
import com.evernote.publicinterface.ProviderContract;
import com.evernote.util.BitmapFileUtil;
import com.evernote.util.ServiceLocator;

import io.reactivex.internal.operators.single.SingleCreate;

import java.io.File;
import java.io.IOException;

import content.ContentSupplier;
import exportlistener.ExportCallback;
import tiers.ConflictInfo;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.functions.Consumer;

public class NoteExporter {
    private Context context;
    private ExportCallback callback;

    public NoteExporter( Context context, ExportCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * Builds the NoteDraftJob without running it; exportNote passes the usn read from the provider
     * and extract as false.
     */
    public NoteDraftJob createExportTask(String guid, final String title,
                                         final boolean extract, final AbstractAccount account,int usn,final String outputName)
            throws Exception {
        return  new NoteDraftJob(this.context, guid, title, extract,
                    new ContentSupplier() {
                        @Override
                        public Uri getContentUri() throws IOException {
                            // The path is the account's note directory for this guid and extract
                            // flag, with content.enml appended; BitmapFileUtil.writeFile is called
                            // with it and outputName on each call, before the file URI is
                            // returned.
                            String path = account.getLinkedProvider().getNoteDirectory(guid, extract, true) + "/" + "content.enml";
                            File f = new File(path);
                            BitmapFileUtil.writeFile(f.getAbsolutePath(), outputName);
                            return Uri.fromFile(f);
                        }
                        @Override
                        public int getConflictPolicy(ConflictInfo conflictInfo) {
                            // Returns 1 for every conflict, whatever ConflictInfo holds.
                            return 1;
                        }
                    }, account, usn);
    }

    /**
     * Returns at once; the result reaches only callback, never the caller.
     */
    public void exportNote(String title ,String outputName, String guid) {
        SingleOnSubscribe<String> action = new SingleOnSubscribe<String>() {
            @Override
            public void subscribe(SingleEmitter<String> emitter) throws Exception {

                final AbstractAccount account = ServiceLocator.accountManager().getAccount();
                Uri cursorUri = ProviderContract.Notes.CONTENT_URI;
                String[] NOTE_PROJECTION = new String[]{"usn"};
                // Matches only this guid with notes.is_active equal to 1, and reads the single
                // projected usn column at index 0 below.
                String whereClause = "guid=? and notes.is_active=?";
                String[] whereArgs = new String[]{guid, String.valueOf(1)};

                Cursor cursor = null;
                try {
                    cursor =account.getProviderFactory()
                            .query(cursorUri, NOTE_PROJECTION,
                                    whereClause, whereArgs, null);
                    int usn;
                    boolean extract = false;
                    // A null cursor or no matching row, such as an unknown or inactive guid, ends
                    // in onError and no job is built.
                    if (cursor != null && cursor.moveToFirst()) {
                        usn = cursor.getInt(0);
                        // The job runs synchronously on this io thread and success is emitted only
                        // after execute returns; a thrown exception goes to the catch and becomes
                        // an error instead.
                        NoteDraftJob job = createExportTask(guid, title, extract, account, usn, outputName);
                        job.execute();
                        emitter.onSuccess(guid);
                    }else {
                        emitter.onError(new Throwable());
                    }

                }catch (Exception e){
                    e.printStackTrace();
                    emitter.onError(new Throwable());
                } finally {
                    // The cursor is closed on every path, including after an error was emitted.
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        };

        // Work runs on the io scheduler and both handlers on the main thread, so ExportCallback is
        // invoked on the UI thread.
        io.reactivex.plugins.RxJavaPlugins.onAssembly(new SingleCreate<>(action))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer() {
                           @Override
                           public void accept(Object object) throws Exception {
                               // A null or empty emitted guid finishes without calling onFinished.
                               if(!TextUtils.isEmpty((String)object) && callback!=null) {
                                   callback.onFinished();
                               }
                           }
                       }, new Consumer() {
                           @Override
                           public void accept(Object object) throws Exception {
                               Throwable throwable = (Throwable)object;
                               if(callback!=null) {
                                   // onError always receives null, whatever Throwable was emitted.
                                   callback.onError(null);
                               }

                           }
                       });
    }
}

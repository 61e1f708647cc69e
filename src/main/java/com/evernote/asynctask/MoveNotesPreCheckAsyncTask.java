package com.evernote.asynctask;

import android.os.AsyncTask;

import androidx.fragment.app.Fragment;

import com.evernote.client.AbstractAccount;
import com.evernote.ui.helper.NoteListAdapter;

import java.util.HashMap;
import java.util.Map;

/**
 * Before a move of selected notes into a notebook: finds, off the main thread, the selected notes
 * (list position -> note guid) that are not in the target notebook already, and hands them to the
 * callback; a note of the same account that already lies in the target is left out. The fragment,
 * notebook name and same-user flag belong to the move itself, which the callback starts.
 */
public class MoveNotesPreCheckAsyncTask extends AsyncTask<Void, Void, HashMap<Integer, String>> {

    private final AbstractAccount currentAccount;
    private final AbstractAccount targetAccount;
    private final NoteListAdapter adapter;
    private final Map<Integer, String> selectedGuids;
    private final boolean isSameAccount;
    private final String notebookGuid;
    private final AsyncCallback<HashMap<Integer, String>> callback;
    private Exception error;

    public MoveNotesPreCheckAsyncTask(Fragment fragment, AbstractAccount currentAccount, AbstractAccount targetAccount,
                                      NoteListAdapter adapter, Map<Integer, String> selectedGuids, boolean isSameAccount,
                                      String notebookGuid, String notebookName, boolean sameUser,
                                      AsyncCallback<HashMap<Integer, String>> callback) {
        this.currentAccount = currentAccount;
        this.targetAccount = targetAccount;
        this.adapter = adapter;
        this.selectedGuids = new HashMap<>(selectedGuids);
        this.isSameAccount = isSameAccount;
        this.notebookGuid = notebookGuid;
        this.callback = callback;
    }

    @Override
    protected HashMap<Integer, String> doInBackground(Void... voids) {
        HashMap<Integer, String> toMove = new HashMap<>();
        try {
            boolean sameTargetAccount = isSameAccount && (targetAccount == null || targetAccount == currentAccount);
            for (Map.Entry<Integer, String> entry : selectedGuids.entrySet()) {
                String fromNotebook = adapter != null ? adapter.getNotebookGuid(entry.getKey()) : null;
                if (sameTargetAccount && notebookGuid != null && notebookGuid.equals(fromNotebook)) {
                    continue;
                }
                toMove.put(entry.getKey(), entry.getValue());
            }
        } catch (Exception e) {
            error = e;
        }
        return toMove;
    }

    @Override
    protected void onPostExecute(HashMap<Integer, String> toMove) {
        callback.onResult(error, toMove);
    }

    @Override
    protected void onCancelled() {
        callback.onCancelled();
    }
}

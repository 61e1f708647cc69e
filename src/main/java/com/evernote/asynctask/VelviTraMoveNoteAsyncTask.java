package com.evernote.asynctask;

import com.evernote.Evernote;
import com.evernote.client.AbstractAccount;

import java.util.ArrayList;
import java.util.Map;

/**
 * Reports a batch of co-space note moves the server has done: results maps each note guid to
 * whether its move succeeded. The caller's sync brings the moved notes into the local lists.
 */
public class VelviTraMoveNoteAsyncTask extends MultiNoteAsyncTask {

    private final Map<?, ?> results;

    public VelviTraMoveNoteAsyncTask(ProgressCallback callback, AbstractAccount account, Map<?, ?> results) {
        super(callback, Evernote.getAppContext(), account, guidsOf(results), Action.MOVE);
        this.results = results;
    }

    static ArrayList<String> guidsOf(Map<?, ?> results) {
        ArrayList<String> guids = new ArrayList<>();
        for (Object key : results.keySet()) {
            guids.add((String) key);
        }
        return guids;
    }

    @Override
    protected boolean processNote(String guid) {
        return Boolean.TRUE.equals(results.get(guid));
    }
}

package com.evernote.sync;

import org.json.JSONObject;

/**
 * A piece of work for the service that is kept (as JSON, under its string id) until it went through.
 */
public abstract class SyncTask {

    private final String id;
    private final int timesTried;

    protected SyncTask(String id, int timesTried) {
        this.id = id;
        this.timesTried = timesTried;
    }

    /** The key the task is stored under: its class and its own id, so tasks of two classes never collide. */
    public String getStringId() {
        return getClass().getName() + "_" + id;
    }

    public int getTimesTried() {
        return timesTried;
    }

    /** The task's arguments, as stored. */
    public abstract JSONObject convertArgsToJSON();
}

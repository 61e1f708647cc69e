/*
 * Persists sync tasks and per-class counters in one private preferences file. saveSyncTask writes
 * a task's JSON arguments under its string id and replaces any earlier entry with that id, and
 * removeSyncTask deletes that entry. incrementAndGetCount bumps a counter keyed by the task's
 * class name, and every write goes through apply.
 */
package com.evernote;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

import logging.TaggedLogger;
import com.evernote.sync.SyncTask;

/**
 * Sync tasks stored as JSON in PREF_SYNC_TASKS, keyed by getStringId(), with per-class counters in
 * the same file. clear wipes the whole file.
 */
public class SyncTaskStore {
  protected static final TaggedLogger LOG = TaggedLogger.forName(SyncTaskStore.class.getSimpleName());

  public static SharedPreferences getSyncTaskPreferences(Context context) {
    return context.getSharedPreferences(
        "PREF_SYNC_TASKS",
        Context.MODE_PRIVATE);
  }

  public static int incrementAndGetCount(Context newLocalContext, SyncTask task) {
    SharedPreferences prefs = getSyncTaskPreferences(newLocalContext);
    // All tasks of one class share a counter: a stored 2 becomes 3 and the call returns 2, while a
    // first call returns 0.
    String key = task.getClass().getName() + "_count";
    int count = prefs.getInt(key, 0);
    SharedPreferences.Editor edit = prefs.edit();
    int newCount = count + 1;
    edit.putInt(key, newCount).apply();
    LOG.debugWithThrowable("incrementAndGetCount(): Increment SyncTask " + task.getClass().getName() + " count to " + newCount, null);
    // returns the count from before the increment
    return count;
  }

  public static void removeSyncTask(Context context, SyncTask syncTask) {
    LOG.debugWithThrowable("removeSyncTask(): Removing " + syncTask.getStringId(), null);
    SharedPreferences prefs = getSyncTaskPreferences(context);
    SharedPreferences.Editor edit = prefs.edit();
    edit.remove(syncTask.getStringId()).apply();
  }

  public static void saveSyncTask(Context context, SyncTask syncTask) {
    // The stored content is whatever the task's convertArgsToJSON produces.
    JSONObject jso = syncTask.convertArgsToJSON();
    LOG.debugWithThrowable("saveSyncTask(): Saving " + syncTask.getStringId() + " which we tried " + syncTask.getTimesTried(), null);
    SharedPreferences prefs = getSyncTaskPreferences(context);
    SharedPreferences.Editor edit = prefs.edit();
    edit.putString(syncTask.getStringId(), jso.toString()).apply();
  }
}

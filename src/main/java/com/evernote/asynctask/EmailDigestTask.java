package com.evernote.asynctask;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.evernote.client.AppAccountInfo;

/**
 * Turns the account's reminder email digests on (its "reminder_email_digests" setting, which
 * AppAccountInfo.isEnabled reads); the result tells whether the setting was stored. Subclasses show
 * the outcome in onPostExecute.
 */
public abstract class EmailDigestTask extends AsyncTask<Void, Void, Boolean> {
    protected final Context context;
    protected final AppAccountInfo accountInfo;

    public EmailDigestTask(Context context, AppAccountInfo accountInfo) {
        this.context = context;
        this.accountInfo = accountInfo;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        SharedPreferences prefs = accountInfo.getPrefs();
        return prefs != null && prefs.edit().putBoolean("reminder_email_digests", true).commit();
    }
}

package com.evernote.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import com.evernote.ui.ExitableHost;

import java.io.File;

import app.factory.ShareIntentHelper;
import breadcrumbs.BreadcrumbLogger;

/**
 * Writes the recent app events and the device info to a log file in the background, then offers
 * the file to a sending app through the system chooser while the host is still open. Subclasses
 * add their own lines in {@link #doInBackgroundInternal()}.
 */
public class SendLogTask extends AsyncTask<Void, Void, File> {

    protected final ExitableHost host;
    protected final Context context;
    protected final StringBuilder logBuilder = new StringBuilder();

    public SendLogTask(ExitableHost host) {
        this.host = host;
        this.context = host.self().getApplicationContext();
    }

    @Override
    protected File doInBackground(Void... params) {
        logBuilder.append(BreadcrumbLogger.getLogDump()).append(IntentUtils.SEPARATOR);
        return doInBackgroundInternal();
    }

    /** Writes the collected log with the device info to a file of the current account. */
    protected File doInBackgroundInternal() {
        logBuilder.append(IntentUtils.getDeviceInfo(context, true));
        return IntentUtils.createLogFile(ServiceLocator.accountManager().getAccount(), context, logBuilder.toString(), null, false);
    }

    @Override
    protected void onPostExecute(File file) {
        if (file == null || host.isExited()) {
            return;
        }
        Activity activity = host.self();
        Uri uri = new ShareIntentHelper(activity).getUriForFile(file, ShareIntentHelper.AccessMode.READ);
        Intent intent = new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_STREAM, uri)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, null));
    }
}

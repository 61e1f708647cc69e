/*
 * Builds a log file in the background for a host screen: the inherited log buffer gets device info
 * and two separators appended, then goes with the account and note title to the log-file writer.
 */
package com.evernote.util;

import java.io.File;

import com.evernote.client.AbstractAccount;
import com.evernote.ui.ExitableHost;

public class SendLogWithNoteTask extends SendLogTask {

    protected String noteTitle;
    protected boolean withNote;
    protected AbstractAccount account;

    public SendLogWithNoteTask(AbstractAccount account, ExitableHost host, String noteTitle, boolean isSync) {
        super(host);
        this.noteTitle = noteTitle;
        // The isSync argument is what sets withNote, which becomes createLogFile's last argument.
        this.withNote = isSync;
        this.account = account;
    }

    @Override
    protected File doInBackgroundInternal() {
        logBuilder.append(IntentUtils.getDeviceInfo(context, true)).append(IntentUtils.SEPARATOR).append(IntentUtils.SEPARATOR);
        return IntentUtils.createLogFile(account, context, logBuilder.toString(), noteTitle, withNote);
    }
}

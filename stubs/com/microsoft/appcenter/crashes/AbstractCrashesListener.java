// Stand-in for App Center's AbstractCrashesListener: a CrashesListener whose hooks do nothing.
package com.microsoft.appcenter.crashes;

import com.microsoft.appcenter.crashes.ingestion.models.ErrorAttachmentLog;
import com.microsoft.appcenter.crashes.model.ErrorReport;

public abstract class AbstractCrashesListener implements CrashesListener {
    @Override
    public boolean shouldProcess(ErrorReport report) {
        return true;
    }

    @Override
    public boolean shouldAwaitUserConfirmation() {
        return false;
    }

    @Override
    public Iterable<ErrorAttachmentLog> getErrorAttachments(ErrorReport report) {
        return null;
    }

    @Override
    public void onBeforeSending(ErrorReport report) {
    }

    @Override
    public void onSendingFailed(ErrorReport report, Exception e) {
    }

    @Override
    public void onSendingSucceeded(ErrorReport report) {
    }
}

/*
 * Stateless error consumer for snapshot recovery: it logs the failure message under the fragment's
 * logger without the stack trace. SnapshotRecoveryRunnable handles the success side.
 */
package com.evernote.ui.note;

import io.reactivex.functions.Consumer;
import logging.TaggedLogger;
import text2.LayoutUtils;

public final class RecoveryErrorConsumer implements Consumer {
    public static final RecoveryErrorConsumer INSTANCE = new RecoveryErrorConsumer();

    private RecoveryErrorConsumer() {
    }

    @Override
    public final void accept(Object obj) {
        Throwable throwable = (Throwable) obj;
        TaggedLogger taggedLogger = CeNoteFragment.LOG;
        StringBuilder sb = LayoutUtils.newBuilder("###### recoveryNoteWithSnapShot error = ");
        // A throwable without a message logs as "null", because StringBuilder appends null that
        // way.
        sb.append(throwable.getMessage());
        taggedLogger.debugWithThrowable(sb.toString(), null);
    }
}

/*
 * Shared stateless callback that logs the Boolean result of clearing the editor's dirty status to
 * the fragment's logger, with no throwable attached.
 */
package com.evernote.ui.note;

import callback.ResultCallback;

public final class ClearDirtyStatusConsumer implements ResultCallback {
    public static final ClearDirtyStatusConsumer INSTANCE = new ClearDirtyStatusConsumer();

    @Override
    public final void accept(Object obj) {
        // The result must be a Boolean or null, since any other type fails the cast. A null result
        // logs as "null".
        Boolean bool = (Boolean) obj;
        CeNoteFragment.LOG.debugWithThrowable("【CeNoteFragment】 clearCEDirtyStatus : clearCEDirtyStatus = " + bool, null);
    }

    private ClearDirtyStatusConsumer() {
    }
}

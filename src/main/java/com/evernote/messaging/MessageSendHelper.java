package com.evernote.messaging;

import android.os.Handler;

import com.evernote.client.AbstractAccount;
import com.evernote.ui.EvernoteFragment;
import com.evernote.util.ToastUtils;
import com.obnevio.eldaren.R;

import cooperation.CooperationBaseUtils;
import logging.TaggedLogger;

/**
 * Sends messages to other users through the message service.
 */
public class MessageSendHelper {

    protected static final TaggedLogger LOGGER = TaggedLogger.forClass(MessageSendHelper.class);

    /**
     * One send on behalf of a fragment. Results are reported on the handler's thread. No message
     * service is reachable from this build, so a send fails as it would offline.
     */
    public static class SendTask {
        private final AbstractAccount account;
        private final EvernoteFragment fragment;
        private final Handler handler;
        private final boolean showErrors;

        public SendTask(AbstractAccount account, EvernoteFragment fragment, Handler handler, Boolean showErrors) {
            this.account = account;
            this.fragment = fragment;
            this.handler = handler;
            this.showErrors = showErrors != null && showErrors;
        }

        /** Sends message after delayMillis. */
        public void send(final CooperationBaseUtils.NoteAccessResult message, Long delayMillis) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    LOGGER.errorWithThrowable("send - no connection to the message service", null);
                    if (showErrors && fragment.isAdded()) {
                        ToastUtils.show(R.string.network_is_unreachable);
                    }
                }
            }, delayMillis);
        }
    }
}

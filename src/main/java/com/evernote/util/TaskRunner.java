package com.evernote.util;

/**
 * Runs tasks after a delay.
 */
public interface TaskRunner {

    /**
     * Runs the task after delay ms. With cancelOthers, copies of the task still waiting are
     * dropped first: by message id for a message task, else the same task object.
     */
    void schedule(Task<?> task, long delay, boolean cancelOthers);

    /**
     * A task that may carry one piece of data. A positive message id makes it a message task, so
     * all tasks with that id count as copies of one another.
     */
    abstract class Task<T> implements Runnable {
        private final int messageId;
        private final T data;

        protected Task(int messageId, T data) {
            this.messageId = messageId;
            this.data = data;
        }

        public boolean isMessage() {
            return messageId > 0;
        }

        public int getMessageId() {
            return messageId;
        }

        public boolean hasData() {
            return data != null;
        }

        public T getData() {
            return data;
        }
    }
}
